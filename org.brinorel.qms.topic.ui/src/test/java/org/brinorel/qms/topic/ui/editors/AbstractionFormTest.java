/*
 * Builds the abstraction form as the editor does, inside a plain shell, for the sample topic with
 * a temp database and extended edit rules. setUp appends rule m3 to the sample edits and stores a
 * TopicRequest as the session's current module under request.id FORM. It also seeds assessment
 * determination values so the form maps A0310A and A0310F. The tests check one collapsible section
 * per category with an editor per question, undo and redo through the editing domain's command
 * stack with the dirty mark following, and rule m3 clearing a check box.
 */
package org.brinorel.qms.topic.ui.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.forms.TopicDetailForm;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditor;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The abstraction form of AbstractionViewer on the sample topic, in a shell. */
class AbstractionFormTest {

	/**
	 * Static, so one database directory is shared by all tests of the class; setUp points
	 * qms.database at it.
	 */
	@TempDir
	static Path db;
	private Shell shell;
	private TopicManager tm;
	private AbstractionViewer viewer;
	private TopicFormContainer container;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("qms.database", db.resolve("qms").toString());
		Path edits = db.resolve("edit.properties"); // the sample edits and a method answer for a 2-state check box
		// Rule m3 fires on B0100 and, when B0100 is '0', sets B0200 to 'RESET'. The leading
		// newline keeps the appended lines apart from the sample's last line.
		Files.writeString(edits, new String(getClass().getResourceAsStream("/data/edit.properties").readAllBytes())
				+ "\nm3.on = B0100\nm3.if = B0100 == '0'\nm3.set.B0200 = 'RESET'\n");
		System.setProperty("rules.edit", edits.toString());
		// request.id is set only while the TopicRequest is created and stored, so this form gets
		// its own manager; it is cleared right after so other code does not see it.
		System.setProperty("request.id", "FORM");
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		System.clearProperty("request.id");
		// These session values are mapped onto A0310A and A0310F when the form opens; the first
		// test checks that A0310A receives 01.
		session.setAttribute("AssessmentDetermination", Map.of("A0310A", new FormData("01"), "A0310F", new FormData("01")));
		session.setAttribute("enable508features", "false");
		tm = ModuleUtil.getCurrentTopicManager();
		shell = new Shell(org.eclipse.swt.widgets.Display.getDefault());
		shell.setLayout(new FillLayout());
		viewer = openForm(shell, tm);
		container = (TopicFormContainer) viewer.formContainer;
	}

	/** The abstraction form as the editor builds it, in the shell, without an editor part. */
	static AbstractionViewer openForm(Shell shell, TopicManager tm) {
		// With a null editor part, fireDirtyChange becomes a no-op, and empty Actions fill
		// undoAction and redoAction before the client area is built.
		AbstractionViewer viewer = new AbstractionViewer(null, true) {
			public void fireDirtyChange() { // no editor part in this test
			}
		};
		viewer.undoAction = new Action() {
		};
		viewer.redoAction = new Action() {
		};
		viewer.setModel(tm.getModel());
		viewer.setHandler(new TopicViewHandler(tm));
		viewer.createClientArea(shell);
		return viewer;
	}

	@AfterEach
	void tearDown() {
		// The viewer is disposed before the shell that holds its controls.
		viewer.dispose();
		shell.dispose();
		System.clearProperty("qms.database");
		System.clearProperty("rules.edit");
	}

	@Test
	void oneCollapsibleSectionPerCategoryWithAnEditorPerQuestion() {
		List<TopicDetailForm> forms = new ArrayList<TopicDetailForm>();
		// The container iterates over its forms, which are TopicDetailForms, one per category
		// returned by hideCategories.
		for (IForm form : container) {
			forms.add((TopicDetailForm) form);
		}
		List<Category> categories = DataModelUtil.hideCategories(tm.getModel());
		assertEquals(categories.size(), forms.size());
		List<String> codes = new ArrayList<String>();
		for (Category category : categories) {
			DataModelUtil.hideQuestions(category).forEach(q -> codes.add(q.getName()));
		}
		// The map has the same size as the list and contains every listed code, so its keys are
		// exactly the question codes of those categories.
		assertEquals(codes.size(), container.getAllPropertyEditorsMap().size());
		assertTrue(container.getAllPropertyEditorsMap().keySet().containsAll(codes));
		assertEquals("01", tm.getModelContext().getQuestionByCode("A0310A").getSelected().get(0).getName());

		TopicDetailForm first = forms.get(0);
		// A section's composite has the heading button as its first child and the body as its
		// second. Clicking the heading collapses the section and hides the body, and expand()
		// shows the body again.
		Button heading = (Button) ((Composite) first.getControl()).getChildren()[0];
		Control body = ((Composite) first.getControl()).getChildren()[1];
		// The & before 1 makes Alt+1 the heading button's mnemonic.
		assertTrue(heading.getText().endsWith(categories.get(0).getDescription() + " (Alt+&1)"));
		assertTrue(body.getVisible());
		heading.notifyListeners(SWT.Selection, new Event());
		assertTrue(first.isCollapsed());
		assertFalse(body.getVisible());
		first.expand();
		assertTrue(body.getVisible());

		// without assessment determination values in the session the form is built all the same
		SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.setAttribute("AssessmentDetermination", null);
		AbstractionViewer bare = openForm(shell, tm);
		((TopicFormContainer) bare.formContainer).disableTargetDate();
		assertEquals(codes.size(), ((TopicFormContainer) bare.formContainer).getAllPropertyEditorsMap().size());
		bare.dispose();
	}

	@Test
	void undoRedoFollowTheFieldAndTheDirtyMark() {
		Question name = tm.getModelContext().getQuestionByCode("A0500A");
		Text text = ((StringFieldEditor) container.getAllPropertyEditorsMap().get("A0500A").getFieldEditor(null))
				.getTextControl();
		// This leaves only the typed name for the single undo below to revert, and the dirty mark
		// is then reset so it starts cleared.
		viewer.editingDomain.getCommandStack().flush(); // forget the mapped answers of the opening
		viewer.setDirty(false);
		text.setText("Ann");
		// DefaultSelection commits the text, giving A0500A one selected answer whose description
		// is the typed text.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("Ann", name.getSelected().get(0).getDescription());
		assertTrue(viewer.isDirty());
		// Undo empties both the answer and the field and clears the dirty mark; redo restores the
		// text and marks the form dirty again.
		viewer.performUndo();
		assertTrue(name.getSelected().isEmpty());
		assertEquals("", text.getText());
		assertFalse(viewer.isDirty());
		viewer.performRedo();
		assertEquals("Ann", text.getText());
		assertTrue(viewer.isDirty());
	}

	@Test
	void methodAnswerResetsATwoStateCheckBox() {
		Question aid = tm.getModelContext().getQuestionByCode("B0200");
		// B0200's editor control is a composite whose first child is the check box; ticking it
		// gives the question one answer.
		Button box = (Button) ((Composite) container.getAllPropertyEditorsMap().get("B0200").getFieldEditor(null)
				.getControls(null)[0]).getChildren()[0];
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, aid.getSelected().size());
		Combo comatose = ((ComboBoxFieldEditor) container.getAllPropertyEditorsMap().get("B0100").getFieldEditor(null))
				.getComboField();
		// Choosing No for B0100 triggers rule m3, which empties B0200's answers and unticks the
		// box.
		comatose.select(comatose.indexOf("No"));
		comatose.notifyListeners(SWT.Selection, new Event());
		assertTrue(aid.getSelected().isEmpty());
		assertFalse(box.getSelection());
	}
}
