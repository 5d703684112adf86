/*
 * Opens the abstraction form for fresh requests and checks how the sample skip and edit rules
 * change each question's enable state, answers and field editability. open() stores a TopicRequest
 * under its own request.id and sets session values for A0310A, A0310F and A0310E. It then builds
 * the form through AbstractionFormTest.openForm and disables the target date. The tests cover
 * several cases: a mapped answer's skip on opening, skips and method answers driven by combo
 * picks, and a skip rule naming an unknown question. They also cover focus moving to a question
 * that a skip enables, and a failing edit rule reported in an error dialog.
 */
package org.brinorel.qms.topic.ui.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditor;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sample skip and edit rules as the abstraction form runs them on opening and on answers. */
class AbstractionRulesTest {

	/**
	 * Static, so all tests of the class share one database directory.
	 */
	@TempDir
	static Path dir;
	private Shell shell;
	private TopicManager tm;
	private AbstractionViewer viewer;
	private Map<String, PropertyEditor> editors;

	/** Opens the form as the editor does, for a new request whose session gives A0310F the value. */
	private void open(String id, String a0310f) {
		System.setProperty("qms.database", dir.resolve("qms").toString());
		// Each test passes its own id so that it gets its own manager and model, not one that a
		// previous test has changed.
		System.setProperty("request.id", id);
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		System.clearProperty("request.id");
		session.setAttribute("AssessmentDetermination", Map.of("A0310A", new FormData("01"), "A0310F", new FormData(a0310f),
				"A0310E", new FormData("1"))); // A0310E: a session value no question maps
		session.setAttribute("enable508features", "false");
		tm = ModuleUtil.getCurrentTopicManager();
		shell = new Shell(org.eclipse.swt.widgets.Display.getDefault());
		shell.setLayout(new FillLayout());
		viewer = AbstractionFormTest.openForm(shell, tm);
		TopicFormContainer container = (TopicFormContainer) viewer.formContainer;
		container.disableTargetDate(); // as createPartControl does
		editors = container.getAllPropertyEditorsMap();
	}

	@AfterEach
	void tearDown() {
		viewer.dispose();
		shell.dispose();
		for (String key : new String[] { "qms.database", "rules.skip", "rules.edit" }) System.clearProperty(key);
	}

	private Question q(String code) {
		return tm.getModelContext().getQuestionByCode(code);
	}

	/**
	 * Returns the name of the first selected answer, or null when none is selected.
	 */
	private String answer(String code) {
		List<Answer> selected = q(code).getSelected();
		return selected.isEmpty() ? null : selected.get(0).getName();
	}

	/** Picks the entry in the question's combo as a user does. */
	private Combo pick(String code, String entry) {
		// Selecting by index sends no event, so Selection is sent by hand to run the editor's
		// listener as a user's pick would.
		Combo combo = ((ComboBoxFieldEditor) editors.get(code).getFieldEditor(null)).getComboField();
		combo.select(combo.indexOf(entry));
		combo.notifyListeners(SWT.Selection, new Event());
		return combo;
	}

	private boolean editable(String code) {
		return ((StringFieldEditor) editors.get(code).getFieldEditor(null)).getTextControl().getEditable();
	}

	@Test
	void mappedAnswerRunsItsSkipAndLocksTheTargetDate() {
		// A0310F mapped to 10 runs its skip at once: A1800 is disabled and A2100 is enabled with a
		// default answer. A0310E, which no question maps, still reaches the INPUT context.
		open("MAP10", "10");
		assertEquals("10", answer("A0310F"));
		assertEquals(Decision.FALSE, q("A1800").getEnable());
		assertEquals(Decision.TRUE, q("A2100").getEnable());
		assertEquals("01", answer("A2100")); // the default answer "Community" of skip s1
		assertEquals("1", tm.getCtx().lookup(Context.Type.INPUT).get("A0310E"));
		// The target date field A2000 is read-only, while A1600 and A2300 stay editable.
		assertFalse(editable("A2000"));
		assertTrue(editable("A1600") && editable("A2300"));
	}

	@Test
	void answersRunSkipsAndMethodAnswers() {
		open("ANSWER", "01");
		// When A0310F is 01, the field A1600 is read-only.
		assertFalse(editable("A1600"));
		ChoiceLight community = new ChoiceLight("Community");
		community.setSelected(true);
		// Setting the editor's value directly with a selected Community choice stores answer 01.
		editors.get("A1800").setValue(new ChoiceLight[] { community });
		assertEquals("01", answer("A1800"));

		Combo status = ((ComboBoxFieldEditor) editors.get("A2100").getFieldEditor(null)).getComboField();
		// Picking Discharge disables A1800 and drops its answer, and it enables A2100, whose combo
		// shows the default Community.
		pick("A0310F", "Discharge, return not anticipated");
		assertEquals(Decision.FALSE, q("A1800").getEnable());
		assertNull(answer("A1800"));
		assertEquals(Decision.TRUE, q("A2100").getEnable());
		assertEquals("Community", status.getText());

		// edit m1 sets A2100 by code and marks O0100_2 not assessed, then fires the skip of A2100
		pick("A0310F", "Death in facility");
		assertEquals("Deceased", status.getText());
		assertEquals("04", answer("A2100"));
		// All four answers of O0100_2 are selected and marked not assessed.
		assertEquals(4, q("O0100_2").getSelected().size());
		assertTrue(q("O0100_2").getSelected().stream().allMatch(Answer::isNotAssessed));
		assertEquals(Decision.FALSE, q("J1900").getEnable());

		// edit m2 resets O0100_2; A2100 falls back to the topic's disabled state and loses its answer
		pick("A0310F", "Entry tracking record");
		assertTrue(q("O0100_2").getSelected().isEmpty());
		assertEquals(Decision.FALSE, q("A2100").getEnable());
		assertNull(answer("A2100"));
	}

	@Test
	void brokenSkipRulesStillOpenTheForm() throws Exception {
		// Skip rule x tests B9999, a question the model lacks. The form still opens with A0310F
		// mapped and A1800 enabled, so the rule changed nothing.
		System.setProperty("rules.skip", Files.writeString(dir.resolve("skip.properties"),
				"x.on=A0310F\nx.if=B9999 == '1'\nx.disable=A1800\n").toString());
		open("BROKEN", "10");
		assertEquals("10", answer("A0310F"));
		assertEquals(Decision.TRUE, q("A1800").getEnable());
	}

	@Test
	void aSkipThatEnablesTheNextQuestionMovesTheFocusToIt() throws Exception {
		// An empty rules.edit file loads no edit rules, so only skips react to B0100.
		System.setProperty("rules.edit", Files.writeString(dir.resolve("none.properties"), "").toString());
		open("FOCUS", "01");
		// The shell is opened so a control can take the focus; picking Yes disables B0200, and
		// picking No enables it again.
		shell.open();
		pick("B0100", "Yes");
		assertEquals(Decision.FALSE, q("B0200").getEnable());
		pick("B0100", "No");
		// Runs pending display events until none remain, so any focus change posted by the form
		// has taken place.
		while (shell.getDisplay().readAndDispatch()) {
		}
		Composite aid = (Composite) editors.get("B0200").getFieldEditor(null).getControls(null)[0];
		// The focus is on the check box, the first child of B0200's editor composite.
		assertSame(aid.getChildren()[0], shell.getDisplay().getFocusControl());
	}

	@Test
	void failingEditRulesAreShownAndRunNoSkips() throws Exception {
		// Edit rule x fires on B0100 but tests the unknown question B9999.
		System.setProperty("rules.edit", Files.writeString(dir.resolve("broken.properties"),
				"x.on=B0100\nx.if=B9999 == '1'\nx.message=Check\n").toString());
		open("EDITFAIL", "01");
		List<String> shown = new ArrayList<String>();
		Display display = shell.getDisplay();
		// Queued before the pick, this runs on a later dispatch of display events. It records the
		// title of every shell other than the test shell and closes it, so the test does not wait
		// on a dialog.
		display.asyncExec(() -> {
			for (Shell s : display.getShells()) {
				if (s != shell) {
					shown.add(s.getText());
					s.close();
				}
			}
		});
		pick("B0100", "Yes");
		while (display.readAndDispatch()) {
		}
		// Exactly one extra shell, titled Error, was shown, and B0200 stays enabled because the
		// failing edit ran no skip.
		assertEquals(List.of("Error"), shown);
		assertEquals(Decision.TRUE, q("B0200").getEnable());
	}
}
