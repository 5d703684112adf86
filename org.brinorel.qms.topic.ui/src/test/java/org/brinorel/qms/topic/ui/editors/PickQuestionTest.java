/*
 * Tests that picking a question moves keyboard focus to that question's text field in the
 * abstraction form. The pick comes either from the Enter key in the navigator tree or from a
 * mouse-up on a row of the edits table. Each test links one viewer and the form through a
 * SelectionSynchronizer and fires raw SWT events on the tree or table in place of real input.
 * setUp prepares the session, opens the form in a shell and keeps the A0500A text control, which
 * both tests compare against the display's focus control.
 */
package org.brinorel.qms.topic.ui.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.ui.forms.TopicDetailForm;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.parts.SelectionSynchronizer;
import org.brinorel.qms.topic.ui.view.EditViewer;
import org.brinorel.qms.topic.ui.view.NavigatorViewer;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditor;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Picking a question in the navigator or a row in the Edits view focuses its field in the form. */
class PickQuestionTest {

	/**
	 * Static, so the one temporary directory is shared by both tests and the database path below
	 * points inside it.
	 */
	@TempDir
	static Path db;
	private Shell shell;
	private AbstractionViewer form;
	private Text firstName;

	@BeforeEach
	void setUp() {
		// Set before the session, request and topic manager below are created, and cleared again
		// in tearDown so later test classes start without it.
		System.setProperty("qms.database", db.resolve("qms").toString());
		// request.id is present only while the TopicRequest is constructed and is cleared right
		// after, so nothing created later sees it.
		System.setProperty("request.id", "PICK");
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		System.clearProperty("request.id");
		session.setAttribute("AssessmentDetermination", Map.of("A0310F", new FormData("01")));
		session.setAttribute("enable508features", "false");
		TopicManager tm = ModuleUtil.getCurrentTopicManager();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		form = AbstractionFormTest.openForm(shell, tm);
		// Reaches the A0500A field through the container's editor map; the cast holds only while
		// that question is edited by a StringFieldEditor.
		firstName = ((StringFieldEditor) ((TopicFormContainer) form.formContainer).getAllPropertyEditorsMap()
				.get("A0500A").getFieldEditor(null)).getTextControl();
		shell.setSize(900, 600);
		// The shell is sized and opened last, after the form exists, because both tests assert on
		// focus, which only visible controls can take.
		shell.open();
	}

	@AfterEach
	void tearDown() {
		form.dispose();
		shell.dispose();
		System.clearProperty("qms.database");
	}

	@Test
	void enterOnAQuestionOpensItsCategoryAndFocusesItsField() {
		NavigatorViewer nav = new NavigatorViewer(shell, null);
		nav.createPartControl(shell);
		SelectionSynchronizer sync = new SelectionSynchronizer();
		sync.addViewer(nav);
		sync.addViewer(form);
		TopicDetailForm a = (TopicDetailForm) ((TopicFormContainer) form.formContainer).iterator().next();
		// The first category is collapsed beforehand so that expanding it on Enter can be
		// observed.
		a.setCollapsed(true);
		Tree tree = nav.getTreeViewer().getTree();
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		tree.notifyListeners(SWT.KeyUp, enter); // nothing selected: nothing happens
		assertTrue(a.isCollapsed());
		// Root, its first child, then that child's fifth child; the text assertion pins this tree
		// layout.
		TreeItem item = tree.getItem(0).getItem(0).getItem(4);
		assertEquals("A0500A First name", item.getText());
		tree.setSelection(item);
		tree.notifyListeners(SWT.KeyUp, enter);
		assertFalse(a.isCollapsed());
		assertSame(firstName, shell.getDisplay().getFocusControl());
	}

	@Test
	void pickingAnEditRowFocusesItsQuestionsField() {
		EditViewer edits = new EditViewer(shell, null);
		edits.createPartControl(shell);
		SelectionSynchronizer sync = new SelectionSynchronizer();
		sync.addViewer(edits);
		sync.addViewer(form);
		EditResult result = new EditResult();
		result.getData().add(new ValidationError(2, "E", "msg"));
		EditError error = new EditError();
		error.add("A0500AX", result); // an unknown code: the trailing character is dropped
		edits.refresh(new EditError[] { error });
		Table table = edits.getTableViewer().getTable();
		table.select(0);
		// Row 0 is the only row, the error filed under A0500AX; the mouse-up on the selected row
		// is what triggers the pick.
		table.notifyListeners(SWT.MouseUp, new Event());
		assertSame(firstName, shell.getDisplay().getFocusControl());
	}
}
