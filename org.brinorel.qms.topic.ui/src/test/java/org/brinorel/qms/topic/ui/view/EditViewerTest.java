/*
 * Tests EditViewer built in a shell, with a new TopicRequest as the session's current module and
 * the database property pointing into a temporary directory. EditError objects are fed in through
 * update, which adds rows, and refresh, which replaces them. The tests check each row's text and
 * font, and the question that a selected row yields as element 1 of a TopicSelection.
 */
package org.brinorel.qms.topic.ui.view;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.ui.util.TopicSelection;
import org.brinorel.qms.ui.util.WidgetUtil;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The Edits view's rows and the question its selected row names. */
class EditViewerTest {

	/**
	 * Static, so all tests in the class share one directory.
	 */
	@TempDir
	static Path db;
	private Shell shell;
	private EditViewer viewer;
	private Table table;

	@BeforeEach
	void setUp() {
		System.setProperty("qms.database", db.resolve("qms").toString());
		// Stores a new TopicRequest as the current module of the current perspective's session
		// before the viewer is built.
		SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		viewer = new EditViewer(shell, null); // no view part, so no action bars
		viewer.createPartControl(shell);
		table = viewer.getTableViewer().getTable();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		// Cleared so code run after this class does not see the temporary path.
		System.clearProperty("qms.database");
	}

	/**
	 * Builds an EditError that files one EditResult under the given question code, holding a
	 * single ValidationError with the given severity and code and the message "msg".
	 */
	static EditError error(String question, int severity, String code) {
		EditResult result = new EditResult();
		result.getData().add(new ValidationError(severity, code, "msg"));
		EditError error = new EditError();
		error.add(question, result);
		return error;
	}

	/**
	 * Replaces all rows with one severity-2 error, selects that row and returns the name of the
	 * selection's question, or null when the viewer gives no selection.
	 */
	private String selected(String question) {
		viewer.refresh(new EditError[] { error(question, 2, "E") });
		table.select(0);
		TopicSelection s = (TopicSelection) viewer.getSelection();
		return s == null ? null : ((Question) s.toArray()[1]).getName();
	}

	@Test
	void rowsFromTheEditErrorWithTheirSeverity() {
		// Each update adds its rows after the existing ones.
		viewer.update(error("B0100", 1, "B0100-1"));
		viewer.update(error("A1600", 0, "A1600-1"));
		assertEquals(2, table.getItemCount());
		// Row text is a marker, the code in brackets, a colon, the message and the question code
		// in parentheses; severity 1 gives '#' and a bold font.
		assertEquals("# [B0100-1]:msg(B0100)", table.getItem(0).getText());
		assertSame(WidgetUtil.getFont(SWT.BOLD), table.getItem(0).getFont(0));
		// Severity 0 gives '?' and no bold.
		assertEquals("? [A1600-1]:msg(A1600)", table.getItem(1).getText());
		assertNotSame(WidgetUtil.getFont(SWT.BOLD), table.getItem(1).getFont(0));

		viewer.refresh(new EditError[] { error("A1600", 2, "A1600-1") }); // replaces all rows
		assertEquals(1, table.getItemCount());
		// Severity 2 gives '!'.
		assertEquals("! [A1600-1]:msg(A1600)", table.getItem(0).getText());
	}

	@Test
	void selectedRowNamesItsQuestionWithO0100CodesNormalised() {
		// O0100A1 becomes O0100_1 and O0100B2 becomes O0100_2.
		assertEquals("O0100_1", selected("O0100A1"));
		assertEquals("O0100_2", selected("O0100B2"));
		assertEquals("A1600", selected("A1600X")); // unknown code: the last character dropped
		// Z999 matches no question, so the viewer gives no selection.
		assertNull(selected("Z999"));
		table.deselectAll();
		// With no row selected the viewer returns null rather than an empty selection.
		assertNull(viewer.getSelection());
	}
}
