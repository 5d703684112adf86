/*
 * Checks the form editors and their value adapters end to end on the sample topic. Each test
 * builds editors for single questions in a shell, imitates input with SWT events, and checks both
 * the question model and the shared command stack. setUp gives every test its own topic through a
 * new request id. It also links the adapters to a TopicEditingDomain with the stack, so edits
 * become undoable commands. The helpers set widget state and then notify listeners themselves,
 * since SWT setters send no events.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.state.model.command.SetLookupAnswerCommand;
import org.brinorel.qms.topic.ui.command.TopicCommandStack;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.editor.*;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The first commit's value adapters with the field editors in a shell, on the sample topic. */
class FieldEditorsTest {

	@TempDir
	static Path db;
	/**
	 * Static counter giving request ids UI0, UI1 and so on, one per test, so no test sees
	 * another's answers.
	 */
	private static int run;
	private Shell shell;
	/**
	 * One stack per test instance; the tests inspect it with canUndo, getUndoCommand, undo and
	 * redo.
	 */
	private TopicCommandStack stack = new TopicCommandStack();
	private FormEditorFactory factory;

	@BeforeAll
	static void database() {
		// Set once for the class and cleared in clear, so every test's topic uses the same
		// temporary database directory.
		System.setProperty("qms.database", db.resolve("qms").toString());
	}

	@AfterAll
	static void clear() {
		System.clearProperty("qms.database");
	}

	@BeforeEach
	void setUp() {
		System.setProperty("request.id", "UI" + run++); // a fresh topic per test
		SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		// Cleared right after the TopicRequest is created, as only that construction uses it.
		System.clearProperty("request.id");
		FormEditorValueAdapterFactory adapters = new FormEditorValueAdapterFactory();
		// The domain's reference is not kept; the tests reach its commands through stack.
		new TopicEditingDomain(adapters, stack);
		factory = new FormEditorFactory(adapters);
		shell = new Shell(org.eclipse.swt.widgets.Display.getDefault());
		shell.setLayout(new GridLayout());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	static Question q(String code) {
		// Looked up through the current topic manager on each call, so it always resolves against
		// the current test's topic.
		return ModuleUtil.getCurrentTopicManager().getModelContext().getQuestionByCode(code);
	}

	PropertyEditor pe(String code, boolean viewOnly, boolean enable508) throws Exception {
		return factory.createEditor(shell, q(code), viewOnly, enable508);
	}

	QMSFieldEditor edit(String code) throws Exception {
		// Editable editor with the Section 508 features off, which most tests use.
		return pe(code, false, false).getFieldEditor(null);
	}

	static Text text(QMSFieldEditor fe) {
		return ((StringFieldEditor) fe).getTextControl();
	}

	static void type(QMSFieldEditor fe, String s) {
		text(fe).setText(s);
		// DefaultSelection stands for pressing Enter, the event on which the text editors store
		// their value.
		text(fe).notifyListeners(SWT.DefaultSelection, new Event());
	}

	static void pick(QMSFieldEditor fe, String item) {
		Combo combo = ((ComboBoxFieldEditor) fe).getComboField();
		// If the item is missing, indexOf gives -1, SWT ignores the select, and the listener then
		// fires with the previous choice.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static Button box(QMSFieldEditor fe, int i) {
		// The i-th checkbox is the i-th child of the composite that is the editor's first control.
		return (Button) ((Composite) fe.getControls(null)[0]).getChildren()[i];
	}

	static void click(Button b) {
		// Toggles the box and then notifies it, so the editor decides the resulting state; for
		// three-state boxes that gives the cycle checked in the last test.
		b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	static String answer(String code) {
		List<Answer> selected = q(code).getSelected();
		// Description of the first selected answer, or null when the question has none.
		return selected.isEmpty() ? null : selected.get(0).getDescription();
	}

	@Test
	void everyDisplayTypeGetsItsEditorShowingAndStoringTheAnswer() throws Exception {
		Answer female = q("A0800").getAnswer().get(1);
		q("A0800").getSelected().add(female);
		// Covers every question returned by DataModelUtil for the model, so a new display type
		// without a matching case fails the default branch.
		for (Question question : DataModelUtil.getQuestions(ModuleUtil.getCurrentTopicManager().getModel(), true)) {
			QMSFieldEditor fe = edit(question.getName());
			Class<?> expected = switch (question.getDisplayType()) {
			case TEXTAREA -> StringFieldEditor.class;
			case COMBO, RADIO, GRID -> ComboBoxFieldEditor.class;
			case CHECKBOX -> MultipleChoiceFieldEditor.class;
			case CHECKBOX_OSTATE -> MultipleChoiceFieldEditorSkip.class;
			case CHECKBOX_2STATE, LIST -> MultipleChoiceFieldEditor2d.class;
			case DATE, DATE_ONLY, DATE_NA, DATE_ONGOING, DATE_SKIPPED, BIRTH -> DateFieldEditor.class;
			case DATETIME -> DateTimeFieldEditor.class;
			case SSN -> SSNFieldEditor.class;
			case PHONE -> PhoneFieldEditor.class;
			default -> StringFieldEditorEx.class;
			};
			assertEquals(expected, fe.getClass(), question.getName());
			// Controls are enabled only when the question's enable flag is Decision.TRUE.
			assertEquals(question.getEnable() == Decision.TRUE, fe.getControls(null)[0].getEnabled(), question.getName());
		}
		QMSFieldEditor gender = edit("A0800");
		assertEquals("Female", ((ComboBoxFieldEditor) gender).getComboField().getText());
		pick(gender, "Male");
		assertEquals("Male", answer("A0800"));
		// The chosen answer is the question's own Male instance at index 0, not a copy.
		assertSame(q("A0800").getAnswer().get(0), q("A0800").getSelected().get(0));

		pick(edit("J1900"), "Yes"); // a grid answer is stored
		assertEquals("Yes", answer("J1900"));
		QMSFieldEditor name = edit("A0500A");
		// The A0500A text control is limited to 12 characters.
		assertEquals(12, text(name).getTextLimit());
		type(name, "Ann");
		assertEquals("Ann", answer("A0500A"));
		assertFalse(text(edit("X0800")).getEditable());
		assertTrue(stack.canUndo());
	}

	@Test
	void undoAndRedoRevertTheModelAndTheField() throws Exception {
		PropertyEditor pe = pe("A0500A", false, false);
		QMSFieldEditor name = pe.getFieldEditor(null);
		type(name, "Ann");
		type(name, "Bea");
		// Each Enter makes its own command, and the latest one names A0500A as its affected
		// object; this is why two undos are needed below.
		assertEquals(List.of("A0500A"), List.copyOf(stack.getUndoCommand().getAffectedObjects()));
		stack.undo();
		assertEquals("Ann", answer("A0500A"));
		((FormEditorValueAdapter) pe.getInput()).load(); // what the form's refresh does
		// Undo changes only the model; the field shows "Ann" only after the adapter is loaded
		// again.
		assertEquals("Ann", text(name).getText());
		stack.undo();
		assertNull(answer("A0500A"));
		stack.redo();
		// Two redos replay both typings, ending at "Bea".
		stack.redo();
		((FormEditorValueAdapter) pe.getInput()).load();
		assertEquals("Bea", text(name).getText());
	}

	@Test
	void undoOfACompoundChangeRevertsAnswerAndEnablementAsOneStep() throws Exception {
		// Set directly on the model, not through a command, so there is nothing to undo to before
		// "Jane".
		q("A0500A").getSelected().add(newAnswer("Jane"));
		PropertyEditor pe = pe("A0500A", false, false);
		assertEquals("Jane", text(pe.getFieldEditor(null)).getText());
		type(pe.getFieldEditor(null), "Ann");
		((FormEditorValueAdapter) pe.getInput()).storeEnablement(false); // a skip disables the question
		assertEquals(Decision.FALSE, q("A0500A").getEnable());
		// Disabling the question also clears its answer.
		assertNull(answer("A0500A"));
		assertTrue(((CompoundCommand) stack.getUndoCommand()).getAffectedObjects().contains("A0500A"));
		stack.undo();
		assertEquals(Decision.TRUE, q("A0500A").getEnable());
		assertEquals("Jane", answer("A0500A"));
		// A single undo restored both the enablement and "Jane" and leaves nothing to undo, so the
		// typing and the enablement change went into one compound command.
		assertFalse(stack.canUndo());
	}

	static Answer newAnswer(String text) {
		Answer a = org.brinorel.qms.datamodel.DatamodelFactory.eINSTANCE.createAnswer();
		a.setName(text);
		a.setDescription(text);
		return a;
	}

	@Test
	void lookupComboShowsCodeAndDescriptionAndStoresTheCode() throws Exception {
		QMSFieldEditor state = edit("A1350");
		// Lookup items join code and description with a space.
		assertTrue(List.of(((ComboBoxFieldEditor) state).getComboField().getItems()).contains("NY New York"));
		pick(state, "NY New York");
		assertTrue(((CompoundCommand) stack.getUndoCommand()).getCommandList().get(0) instanceof SetLookupAnswerCommand);
		// The code is stored as the answer's name and the description separately.
		assertEquals("NY", q("A1350").getSelected().get(0).getName());
		assertEquals("New York", answer("A1350"));
		((ComboBoxFieldEditor) edit("A0310A")).setAnswer("02"); // a code picks its answer
		assertEquals("02", q("A0310A").getSelected().get(0).getName());
	}

	@Test
	void viewOnlyShowsReadOnlyTextExceptTextareaAndCombo() throws Exception {
		q("A0800").getSelected().add(q("A0800").getAnswer().get(1));
		QMSFieldEditor gender = pe("A0800", true, false).getFieldEditor(null);
		assertEquals(StringFieldEditorEx.class, gender.getClass());
		assertEquals("Female", text(gender).getText());
		assertFalse(text(gender).getEditable());
		// View-only turns a combo question into read-only text with a width hint of 500.
		assertEquals(500, ((org.eclipse.swt.layout.GridData) text(gender).getLayoutData()).widthHint);
		assertEquals(StringFieldEditorEx.class, pe("A1000", true, false).getFieldEditor(null).getClass());
		QMSFieldEditor notes = pe("C0100", true, false).getFieldEditor(null);
		// A textarea keeps its StringFieldEditor but becomes non-editable, and a combo stays a
		// combo but is disabled.
		assertEquals(StringFieldEditor.class, notes.getClass());
		assertFalse(text(notes).getEditable());
		QMSFieldEditor combo = pe("A0310A", true, false).getFieldEditor(null);
		assertTrue(combo instanceof ComboBoxFieldEditor);
		assertFalse(((ComboBoxFieldEditor) combo).getComboField().getEnabled());
		type(gender, "Male");
		// Typing into a view-only field changes no answer and records no command.
		assertEquals("Female", answer("A0800"));
		assertFalse(stack.canUndo());
	}

	@Test
	void section508FlagNamesTheFieldsByTheirQuestion() throws Exception {
		// With the flag on, the tooltip is the question's text; with it off, there is no tooltip.
		assertEquals("Resident first name", text(pe("A0500A", false, true).getFieldEditor(null)).getToolTipText());
		assertNull(text(pe("A0500A", false, false).getFieldEditor(null)).getToolTipText());
	}

	@Test
	void masksComeFromTheAdaptersDefaultEmptyValueWhichMeansUnanswered() throws Exception {
		QMSFieldEditor date = edit("A1600");
		// An unanswered date shows only its separators.
		assertEquals("  -  -    ", text(date).getText());
		type(date, "01022020");
		// Digits are placed into the mask: "01022020" becomes "01-02-2020", and the answer is
		// stored in the same form.
		assertEquals("01-02-2020", text(date).getText());
		assertEquals("01-02-2020", answer("A1600"));
		text(date).setSelection(3, 5);
		text(date).insert("");
		// Deleting positions 3 to 5, the two day digits, blanks them while the separators stay.
		assertEquals("01-  -2020", text(date).getText());
		type(date, "");
		assertEquals("  -  -    ", text(date).getText());
		// Clearing the text brings the empty mask back, and the answer is null: the mask's default
		// value counts as unanswered.
		assertNull(answer("A1600"));
		assertEquals(SSNFieldEditor.DEFAULT_VALUE, text(edit("A0600A")).getText());
		assertEquals(PhoneFieldEditor.DEFAULT_VALUE, text(edit("Z0400")).getText());
		QMSFieldEditor time = edit("C0300");
		assertEquals("  :  ", text(time).getText());
		type(time, "9:3x0");
		// Only digits fill the slots: from "9:3x0" the digits 9, 3 and 0 give hour "93" and one
		// minute digit, and the x and the typed colon are dropped.
		assertEquals("93:0 ", text(time).getText());
		QMSFieldEditor started = edit("C0400"); // the space before the hour is kept
		type(started, "012520251045");
		// Twelve digits fill a date and a time, giving "01-25-2025 10:45".
		assertEquals("01-25-2025 10:45", answer("C0400"));
		// A plain text question has no mask and shows an empty string.
		assertEquals("", text(edit("A0500A")).getText());
	}

	@Test
	void checkBoxesCycleThroughNotAssessedAndMarkAnswerNames() throws Exception {
		Answer asian = q("A1000").getAnswer().get(1);
		asian.setNotAssessed(true);
		asian.setSelected(true);
		// Asian is selected and not assessed; White is added to the selected list with no flags
		// set.
		q("A1000").getSelected().add(asian);
		Answer white = q("A1000").getAnswer().get(4);
		q("A1000").getSelected().add(white); // listed but not selected
		QMSFieldEditor races = edit("A1000");
		assertEquals("B|NA", asian.getName());
		// Once the editor is built, answer names carry a state suffix: "|NA" for not assessed and
		// "|0" for listed but not selected.
		assertEquals("E|0", white.getName());
		assertTrue(box(races, 1).getSelection() && box(races, 1).getGrayed());
		assertFalse(box(races, 4).getSelection());
		click(box(races, 1)); // not assessed -> unchecked
		assertFalse(box(races, 1).getSelection());
		// Unchecking empties the selected list entirely, White's entry included.
		assertEquals(List.of(), List.copyOf(q("A1000").getSelected()));
		click(box(races, 0)); // unchecked -> checked
		assertEquals("A", q("A1000").getSelected().get(0).getName());
		click(box(races, 0)); // checked -> not assessed
		assertTrue(box(races, 0).getGrayed());
		// The three states cycle unchecked, checked, then not assessed, which shows as a checked,
		// grayed box and adds "|NA" to the name.
		assertEquals("A|NA", q("A1000").getSelected().get(0).getName());
		((MultipleChoiceFieldEditor) races).setState(true, false, "Black or African American");
		// setState sets a box directly by answer description, here checked and not grayed.
		assertTrue(box(races, 2).getSelection() && !box(races, 2).getGrayed());

		QMSFieldEditor aid = edit("B0200"); // two states only
		click(box(aid, 0));
		click(box(aid, 0));
		assertFalse(box(aid, 0).getSelection() || box(aid, 0).getGrayed());
		// Two clicks go checked and back to unchecked, with no grayed state and no answer left.
		assertTrue(q("B0200").getSelected().isEmpty());
	}
}
