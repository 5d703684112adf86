/*
 * Builds TopicEditor's pages with setPages and renders them into a shell, then checks their
 * widgets against the session values and the model's rules. The helpers cells and table walk the
 * widget tree depth-first, because the pages nest their groups and tables in composites. The
 * second test edits a checkbox through the abstraction viewer and saves. It then checks the dirty
 * flag, the recomputed measure and, through a second TopicManager with the same request id, the
 * stored answer.
 */
package org.brinorel.qms.topic.ui.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The pages of TopicEditor, built by its setPages, in a shell. */
class TopicEditorPagesTest {

	@TempDir
	static Path db;
	private Shell shell;
	private TopicEditor editor;
	private TopicManager tm;

	@BeforeEach
	void setUp() {
		System.setProperty("qms.database", db.resolve("qms").toString());
		System.setProperty("request.id", "PAGES");
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		System.clearProperty("request.id");
		// A LinkedHashMap keeps insertion order, which the assessment group's expected cells rely
		// on: A0310A, A0310F, then A0310B.
		Map<String, FormData> map = new LinkedHashMap<String, FormData>();
		map.put("A0310A", new FormData("01"));
		map.put("A0310F", new FormData("10"));
		map.put("A0310B", new FormData("99"));
		session.setAttribute("AssessmentDetermination", map);
		session.setAttribute("enable508features", "false");
		tm = ModuleUtil.getCurrentTopicManager();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		editor = new TopicEditor();
		// setPages runs in setUp, so each test starts from freshly built pages, and tearDown
		// disposes the editor before the shell.
		editor.setPages();
	}

	@AfterEach
	void tearDown() {
		editor.dispose();
		shell.dispose();
		System.clearProperty("qms.database");
	}

	/** The texts of the group's labels and fields in grid order, and its column count. */
	private static List<String> cells(Composite parent, String groupText) {
		// Depth-first in child order: a matching Group is returned before any later sibling is
		// searched, and null means no group with that text exists anywhere below.
		for (Control c : parent.getChildren()) {
			if (c instanceof Group && groupText.equals(((Group) c).getText())) {
				List<String> texts = new ArrayList<String>();
				// The first entry is the column count as text, so a 4-column group gives "4"
				// followed by its cells; the trailing empty strings in the expectations are empty
				// cells too.
				texts.add(String.valueOf(((GridLayout) ((Group) c).getLayout()).numColumns));
				for (Control cell : ((Group) c).getChildren()) {
					// Each child of the group must be a Label or a Text; any other control fails
					// the cast.
					texts.add(cell instanceof Label ? ((Label) cell).getText() : ((Text) cell).getText());
				}
				return texts;
			}
			// Non-composite children yield null, so the search simply moves on to the next
			// sibling.
			List<String> found = c instanceof Composite ? cells((Composite) c, groupText) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static Table table(Composite parent) {
		for (Control c : parent.getChildren()) {
			// Returns the first Table found depth-first, or null when the subtree has none.
			Table t = c instanceof Table ? (Table) c : c instanceof Composite ? table((Composite) c) : null;
			if (t != null) return t;
		}
		return null;
	}

	@Test
	void pagesShowTheRequestTheSessionValuesAndTheRules() {
		Composite demo = editor.getDemoPage().createPageControl(shell);
		assertEquals(List.of("4", "Resident name", "Jane Doe", "Resident ID", "R0001", "Birth date", "03/12/1941",
				"Gender", "Female", "Facility", "Sample Care Center", "", ""), cells(demo, "Resident"));
		Table rules = table(demo);
		// The rules table has one row per rule in the model.
		assertEquals(tm.getModel().getRule().size(), rules.getItemCount());
		assertEquals("M01 Falls with injury", rules.getItem(0).getText(0));

		AssessmentDeterminationPage page = new AssessmentDeterminationPage(editor);
		// The model is given to the page's viewer before its control is created.
		page.getViewer().setModel(tm.getModel());
		Composite assessment = page.createPageControl(shell);
		assertEquals(List.of("4", "A0310A", "01", "A0310F", "10", "A0310B", "99", "", ""),
				cells(assessment, "Assessment Determination"));
		// The assessment page lists the same number of rules as the demo page.
		assertEquals(rules.getItemCount(), table(assessment).getItemCount());
	}

	@Test
	void saveWritesTheAnswersThenShowsTheRecomputedMeasures() throws Exception {
		Table measures = table(editor.getDemoPage().createPageControl(shell));
		AbstractionViewer viewer = (AbstractionViewer) editor.getAbstractionPage().getViewer();
		// No-op undo and redo actions are assigned before createClientArea builds the viewer's
		// controls.
		viewer.undoAction = new Action() {
		};
		viewer.redoAction = new Action() {
		};
		viewer.createClientArea(shell);
		QMSFieldEditor treatments = ((TopicFormContainer) viewer.formContainer).getAllPropertyEditorsMap()
				.get("O0100_1").getFieldEditor(null);
		// The first child of the editor's first control is taken as the chemotherapy box. SWT's
		// setSelection sends no event, so Selection is notified by hand to make the editor record
		// the change.
		Button chemotherapy = (Button) ((Composite) treatments.getControls(null)[0]).getChildren()[0];
		chemotherapy.setSelection(true);
		chemotherapy.notifyListeners(SWT.Selection, new Event());
		assertTrue(editor.isDirty());

		editor.doSave(null);
		assertFalse(editor.isDirty());
		// get(1) is the second rule, and row 1, column 1 of the measures table shows its measure,
		// so the table reflects the recomputation without being rebuilt here.
		Rule m02 = tm.getModel().getRule().get(1);
		assertEquals("Triggered", m02.getMeasure());
		assertEquals("Triggered", measures.getItem(1).getText(1));
		System.setProperty("request.id", "PAGES");
		// A second manager created under the same request id reads back what doSave wrote; the id
		// is cleared again so it doesn't leak into other tests.
		TopicManager again = new TopicManager(new TopicRequest());
		System.clearProperty("request.id");
		new TopicViewHandler(again).load();
		// The saved choice comes back as the answer named "A".
		assertEquals("A", again.getModelContext().getQuestionByCode("O0100_1").getSelected().get(0).getName());
		again.stop();
	}
}
