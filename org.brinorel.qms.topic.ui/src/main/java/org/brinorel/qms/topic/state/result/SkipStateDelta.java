/*
 * Builds a skip state holding only the questions that a skip result changes.
 */
package org.brinorel.qms.topic.state.result;

import org.brinorel.qms.skip.engine.SkipResult;

/**
 * The questions whose state a skip changes.
 */
public class SkipStateDelta extends SkipState {

	SkipStateDelta() { }

	public SkipStateDelta(SkipResult result) {
		// Enabled codes are applied first, so a code listed both ways ends disabled.
		result.getEnabled().forEach(q -> set(q, true));
		result.getDisabled().forEach(q -> set(q, false));
		result.getDefaultAnswers().forEach(this::setDefaultAnswers);
	}
}
