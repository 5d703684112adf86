/*
 * Runs the sample skip, edit and measure rules with the real engine through TopicViewHandler. As
 * used here, execute and executeAll take a mode: 0 returns a SkipState, 1 an EditError and 3 a
 * list of MeasureResult, while validate returns edit errors for one or more questions. Rule sets
 * can be replaced through system properties that name a file written by rules; clear removes those
 * properties after each test. Each test instance builds its own manager and handler, and clear
 * stops the manager.
 */
package org.brinorel.qms.topic.ui.model.handlers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.core.engine.ExpressionService.Type;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sample rules run by the real engine through the handlers. */
class TopicViewHandlerRulesTest {

	@TempDir
	Path dir;

	/**
	 * Built per test instance, so every test starts from an unanswered topic.
	 */
	private final TopicManager tm = new TopicManager(new TopicRequest());
	private final TopicViewHandler handler = new TopicViewHandler(tm);

	@AfterEach
	void clear() {
		tm.stop();
		// All three keys are cleared whether or not the test set them.
		for (String key : new String[] { "rules.skip", "rules.edit", "rules.traceFolder" }) System.clearProperty(key);
	}

	private Question q(String code) {
		return tm.getModelContext().getQuestionByCode(code);
	}

	/** Answers the question with the possible answer of that code, or with that text. */
	private Question answer(String code, String value) {
		Question q = q(code);
		// Chooses the listed answer whose name equals the value; if there is none, it makes a
		// free-text answer holding only the description, as for dates.
		Answer a = q.getAnswer().stream().filter(x -> x.getName().equals(value)).findFirst().orElseGet(() -> {
			Answer text = DatamodelFactory.eINSTANCE.createAnswer();
			text.setDescription(value);
			return text;
		});
		// The old selection is cleared first, so the question ends with exactly one answer.
		q.getSelected().clear();
		q.getSelected().add(a);
		return q;
	}

	private void rules(String key, String text) throws Exception {
		// The key doubles as the file name, and the property holds that file's path.
		System.setProperty(key, Files.writeString(dir.resolve(key), text).toString());
	}

	@Test
	void skipsEnableDisableAndFillDefaults() throws Exception {
		SkipState delta = (SkipState) handler.execute(0, answer("A0310F", "10"));
		// The delta lists the questions the skip touched, with their new enablement and any
		// default answers.
		assertEquals(List.of("A2100", "A1800"), delta.getAllQuestions());
		assertTrue(delta.isEnabled("A2100"));
		assertFalse(delta.isEnabled("A1800"));
		assertEquals(List.of("Community"), delta.getDefaultAnswers("A2100"));

		q("A2100").setEnable(Decision.TRUE);
		q("A1800").setEnable(Decision.FALSE);
		delta = (SkipState) handler.execute(0, answer("A0310F", "01"));
		// With the current states set the other way round, answering "01" lists the same two
		// questions in the opposite order and disables A2100.
		assertEquals(List.of("A1800", "A2100"), delta.getAllQuestions());
		assertFalse(delta.isEnabled("A2100"));
	}

	@Test
	void editsGiveSeverityMessagesAndFutureDates() throws Exception {
		answer("B0100", "1");
		assertEquals(1, handler.validate("B0100").getSeverityFor("B0100"));
		answer("A0310B", "99");
		answer("A0310A", "99");
		// With A0310B at "99", A0310A "99" gives severity 2, and "01" gives no errors at all, so
		// null.
		assertEquals(2, handler.validate("A0310A").getSeverityFor("A0310A"));
		answer("A0310A", "01");
		assertNull(handler.validate("A0310A"));
		answer("A1600", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM-dd-yyyy")));
		EditError error = handler.validate("A1600");
		// A date one day ahead in MM-dd-yyyy gives the rule's message, prefixed with its id in
		// brackets.
		assertEquals("[A1600-1]:The entry date is after today", error.getMessagesFor("A1600"));
		answer("A1600", LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd-yyyy")));
		assertNull(handler.validate("A1600"));
	}

	@Test
	void methodAnswersAndFiredSkips() throws Exception {
		answer("A0310F", "12");
		assertNull(handler.validate("A0310F"));
		Context ctx = tm.getCtx();
		// Validating fills the context with the method answers to apply and the questions whose
		// skips should fire.
		assertEquals(Map.of("A2100", "04", "O0100_2", "-"), ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS));
		assertEquals(Map.of("A2100", "yes"), ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS));
		// the form applies the method answer, then runs the fired question's skip
		SkipState delta = (SkipState) handler.execute(0, answer("A2100", "04"));
		assertFalse(delta.isEnabled("J1900"));
		// The context's input still holds the A0310F value that was validated.
		assertEquals("12", ctx.lookup(Context.Type.INPUT).get("A0310F"));

		answer("A0310F", "01");
		handler.validate("A0310F");
		// Changing A0310F back to "01" marks O0100_2 as "RESET".
		assertEquals("RESET", ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS).get("O0100_2"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void wholeTopicRunsAndMeasures() throws Exception {
		answer("B0100", "1");
		answer("J1900", "1");
		answer("J1900B", "2");
		SkipState state = (SkipState) handler.executeAll(0);
		assertFalse(state.isEnabled("C0500"));
		assertTrue(state.isEnabled("J1900C"));
		// The whole-topic skip run also records edit errors in the model context.
		assertEquals(1, tm.getModelContext().getEditError().getSeverityFor("B0100"));

		EditError all = (EditError) handler.executeAll(1);
		// Mode 1 lists the questions that have errors, in this order.
		assertEquals(List.of("B0100", "J1900A", "J1900B"), List.copyOf(all.getQuestions()));
		Map<Integer, EditError> rows = handler.validate(ModuleViewHandler.getAllGridQuestions(q("J1900")));
		// Grid validation is keyed by row index: row 0 is J1900A and row 1 is J1900B.
		assertEquals(2, rows.get(0).getSeverityFor("J1900A"));
		assertEquals(1, rows.get(1).getSeverityFor("J1900B"));

		List<MeasureResult> measures = (List<MeasureResult>) handler.executeAll(3);
		assertEquals(List.of("M01 Triggered", "M02 Not triggered", "M03 Not assessed (comatose)"),
				measures.stream().map(m -> m.getMeasureId() + " " + m.getIndicator()).toList());
		answer("B0100", "0");
		answer("C0500", "12");
		// Only the third rule is measured; with C0500 at "12" its indicator is "Score 12".
		measures = (List<MeasureResult>) handler.executeMeasures(List.of(tm.getModel().getRule().get(2)));
		assertEquals("Score 12", measures.get(0).getIndicator());
	}

	@Test
	void severityOrderAndAllowFuture() throws Exception {
		rules("rules.edit", "w.on=B0100\nw.if=B0100 == '1'\nw.severity=1\nw.message=Check\n"
				+ "x.on=B0100\nx.if=B0100 == '1'\nx.message=Onset is after today\n");
		answer("B0100", "1");
		EditError error = handler.validate("B0100");
		assertEquals(2, error.getSeverityFor("B0100"));
		// Messages are joined by a newline in rule order, each prefixed with its rule name, and
		// the reported severity is 2 although w declares 1.
		assertEquals("[w]:Check\n[x]:Onset is after today", error.getMessagesFor("B0100"));
		// a severe error stops the question's skip unless future dates are allowed
		assertTrue(((SkipState) handler.executeAll(0, true, false)).isEnabled("B0200"));
		assertFalse(((SkipState) handler.executeAll(0, true, true)).isEnabled("B0200"));
	}

	@Test
	void unknownQuestionFails() throws Exception {
		// The skip rule names B9999, which the topic lacks.
		rules("rules.skip", "x.on=B0100\nx.if=B0100 == '1' && B9999 == '2'\n");
		ModuleException e = assertThrows(ModuleException.class, () -> handler.execute(0, q("B0100")));
		assertInstanceOf(ExpressionEngineException.class, e.getCause());
		// The engine's message, carried as the cause of the ModuleException, ends by naming the
		// rule and the unknown question.
		assertTrue(e.getCause().getMessage().endsWith("rule x names unknown question B9999"), e.getCause().getMessage());
	}

	@Test
	void tracesAreFlushedAndReset() throws Exception {
		System.setProperty("rules.traceFolder", dir.toString());
		answer("B0100", "1");
		handler.validate("B0100");
		// Flushing writes the edit trace, which records rule e2's condition and its outcome.
		tm.getCtx().getConfiguration().getRegisteredExpressionTracer(Type.Edit).printTrace("FLUSH");
		assertTrue(Files.readString(dir.resolve("edit.log")).contains("e2.if: B0100 == '1' -> true"));
		handler.executeAll(1);
		// A whole-topic edit run leaves edit.log empty, so the earlier trace is reset.
		assertEquals("", Files.readString(dir.resolve("edit.log")));
	}
}
