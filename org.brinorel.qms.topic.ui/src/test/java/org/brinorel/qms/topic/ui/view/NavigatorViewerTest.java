/*
 * Tests NavigatorViewer in a shell over a TopicRequest whose database lies in a temporary
 * directory. It checks the tree's root text and child counts, question labels, fonts and colours,
 * the label provider's images for each question state, the question filter action, double-click
 * toggling of a category and which kinds of array make refresh repaint. The tests change the
 * shared model's answers and edit error and undo those changes at the end or in finally blocks.
 */
package org.brinorel.qms.topic.ui.view;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.util.WidgetUtil;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The Topic navigator's tree, labels and filter in a shell. */
class NavigatorViewerTest {

	@TempDir
	static Path db;
	private Shell shell;
	private TopicManager tm;
	private NavigatorViewer nav;
	private Tree tree;

	@BeforeEach
	void setUp() {
		System.setProperty("qms.database", db.resolve("qms").toString());
		// Set only while the TopicRequest is created and cleared straight after.
		System.setProperty("request.id", "NAV");
		SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		System.clearProperty("request.id");
		// The manager for the request just made current; its model context looks questions up by
		// code.
		tm = ModuleUtil.getCurrentTopicManager();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		nav = new NavigatorViewer(shell, null); // no view part, so no action bars
		nav.createPartControl(shell);
		tree = nav.getTreeViewer().getTree();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		System.clearProperty("qms.database");
	}

	private Question q(String code) {
		return tm.getModelContext().getQuestionByCode(code);
	}

	/**
	 * Searches only the direct children of parent for an item whose data is that exact object,
	 * returning null when none is shown.
	 */
	private static TreeItem item(TreeItem parent, Object data) {
		for (TreeItem i : parent.getItems()) {
			if (i.getData() == data) return i;
		}
		return null;
	}

	@Test
	void treeLabelsFontsColoursAndTheFilter() {
		Topic topic = tm.getModel();
		Category a = topic.getCategory().get(0);
		// The root item stands for the topic and its first child for a category.
		TreeItem root = tree.getItem(0), first = root.getItem(0);
		assertEquals(topic.getDescription(), root.getText());
		// The root shows only the categories left by hideCategories, not every category of the
		// topic.
		assertEquals(DataModelUtil.hideCategories(topic).size(), root.getItemCount());
		assertEquals(a.getQuestion().size(), first.getItemCount());
		Question name = q("A0500A"), status = q("A2100");
		TreeItem nameItem = item(first, name);
		assertEquals("A0500A First name", nameItem.getText());
		// A0500A is required and still unanswered, so it is bold.
		assertSame(WidgetUtil.getFont(SWT.BOLD), nameItem.getFont(0)); // required, unanswered
		assertEquals(WidgetUtil.getColor(18), item(first, status).getForeground(0)); // disabled

		ILabelProvider labels = (ILabelProvider) nav.getTreeViewer().getLabelProvider();
		assertSame(TopicViewerLabelProvider.imgCategory, labels.getImage(a));
		assertSame(TopicViewerLabelProvider.imgUnAnswered, labels.getImage(name));
		assertSame(TopicViewerLabelProvider.imgUnAnsweredDisabled, labels.getImage(status));
		Answer text = DatamodelFactory.eINSTANCE.createAnswer();
		text.setDescription("Ann");
		// Adding an answer makes the question count as answered, which changes its image.
		name.getSelected().add(text);
		assertSame(TopicViewerLabelProvider.imgAnswered, labels.getImage(name));
		EditError error = new EditError();
		error.add("A0500A", new EditResult());
		// An EditError naming the question outranks the answered image; it is cleared in finally
		// so it does not stay on the model context if the assert fails.
		tm.getModelContext().setEditError(error);
		try {
			assertSame(TopicViewerLabelProvider.imgEditError, labels.getImage(name));
		} finally {
			tm.getModelContext().setEditError(null);
		}

		// the filter hides answered and disabled questions; unchecked it shows them again
		nav.makeActions();
		// run acts on the action's checked state, so the state is set before each run.
		nav.getQuestionFilterAction().setChecked(true);
		nav.getQuestionFilterAction().run();
		// A0500A, now answered, and A2100, which is disabled, are both hidden.
		assertNull(item(first, name));
		assertNull(item(first, status));
		nav.getQuestionFilterAction().setChecked(false);
		nav.getQuestionFilterAction().run();
		// Shown again, and no longer bold because it now has an answer.
		assertNotSame(WidgetUtil.getFont(SWT.BOLD), item(first, name).getFont(0));
		assertNotNull(item(first, status));
		// Removes the answer so the model is as it was before the test.
		name.getSelected().clear();
	}

	@Test
	void doubleClickTogglesACategoryAndOnlyQuestionArraysRefresh() {
		TreeItem first = tree.getItem(0).getItem(0);
		tree.setSelection(first);
		// A DefaultSelection event naming the category item stands in for a double-click.
		Event e = new Event();
		e.item = first;
		tree.notifyListeners(SWT.DefaultSelection, e);
		// The category starts expanded, so the first double-click collapses it.
		assertFalse(first.getExpanded());
		tree.notifyListeners(SWT.DefaultSelection, e);
		assertTrue(first.getExpanded());

		Question name = q("A0500A");
		name.getSelected().add(DatamodelFactory.eINSTANCE.createAnswer());
		try {
			nav.refresh(new Object[] { name }); // not a Question[]: no repaint
			// Still bold even though it now has an answer, because the item was not repainted.
			assertSame(WidgetUtil.getFont(SWT.BOLD), item(first, name).getFont(0));
			nav.refresh(new Question[] { name });
			// A Question[] repaints the item, so the bold is gone.
			assertNotSame(WidgetUtil.getFont(SWT.BOLD), item(first, name).getFont(0));
		} finally {
			name.getSelected().clear();
		}
	}
}
