/*
 * Checks that applying a skip-result delta to a clone changes only the clone, and that minus
 * returns the questions whose state differs, with their default answers.
 */
package org.brinorel.qms.topic.state.result;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.brinorel.qms.skip.engine.SkipResult;
import org.junit.jupiter.api.Test;

class SkipStateTest {

	@Test
	void plusAndMinus() {
		SkipState before = new SkipState();
		before.getEnabledQuestions().add("X");
		before.getDisabledQuestions().add("Y");
		SkipResult result = new SkipResult();
		result.getDisabled().add("X");
		result.getEnabled().add("Y");
		result.getDefaultAnswers().put("Y", List.of("d"));

		SkipState after = before.clone();
		after.plus(new SkipStateDelta(result));
		assertTrue(before.isEnabled("X") && !before.isEnabled("Y"));
		assertTrue(!after.isEnabled("X") && after.isEnabled("Y") && after.isEnabled("unlisted"));

		SkipStateDelta delta = after.minus(before);
		// Here the delta lists Y, newly enabled, before X, newly disabled; a default answer exists
		// only for Y.
		assertEquals(List.of("Y", "X"), delta.getAllQuestions());
		assertEquals(List.of("d"), delta.getDefaultAnswers("Y"));
		assertNull(before.minus(after).getDefaultAnswers("X"));
		assertEquals(0, after.minus(after).size());
	}
}
