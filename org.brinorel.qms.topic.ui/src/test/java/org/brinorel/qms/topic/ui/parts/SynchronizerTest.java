/*
 * Tests that SelectionSynchronizer hands one viewer's selection to every other registered viewer,
 * as a TopicSelection of category and question, without echoing it back to the sender. It also
 * checks that while disabled the synchronizer waits for as many enables as disables and then
 * replays only the last change, and that StateSynchronizer passes one property change to each
 * other viewer's refresh once. Each test builds its own synchronizer over the Recorder fields a, b
 * and c, whose lists show what each viewer received.
 */
package org.brinorel.qms.topic.ui.parts;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.util.TopicSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

/** The selection and state synchronizers that join the navigator, the Edits view and the form. */
class SynchronizerTest {

	/** A viewer that records what it is given. */
	static class Recorder extends TreeTopicViewer {
		/**
		 * Every selection handed to this viewer, including the one that started a change, so a
		 * sender's list shows whether the synchronizer echoed back to it.
		 */
		final List<ISelection> selections = new ArrayList<ISelection>();
		/**
		 * The element arrays passed to refresh, in call order.
		 */
		final List<Object[]> refreshes = new ArrayList<Object[]>();
		/**
		 * Runs after each recorded refresh; a test sets it to make the viewer fire its own change
		 * in the middle of a dispatch.
		 */
		Runnable onRefresh = () -> {
		};

		public void setSelection(ISelection selection) {
			selections.add(selection);
			super.setSelection(selection); // fires to the synchronizer again
		}

		public void refresh(Object[] elements) {
			refreshes.add(elements);
			onRefresh.run();
		}
	}

	/**
	 * JUnit makes a new test instance per method by default, so each test starts with empty
	 * recorders.
	 */
	private final Recorder a = new Recorder(), b = new Recorder(), c = new Recorder();

	/**
	 * Appends the new question to the category, so the order of calls decides which question is
	 * the category's first.
	 */
	private static Question question(Category category) {
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		category.getQuestion().add(q);
		return q;
	}

	@Test
	void selectionGoesToTheOtherViewersWithoutEcho() {
		SelectionSynchronizer sync = new SelectionSynchronizer();
		for (Recorder r : new Recorder[] { a, b, c }) sync.addViewer(r);
		Category category = DatamodelFactory.eINSTANCE.createCategory();
		Question q = question(category);
		a.setSelection(new StructuredSelection(q));
		// The sender holds only its own call, so a size of 1 shows there was no echo.
		assertEquals(1, a.selections.size());
		// The forwarded selection is worked out from the question alone: element 0 is its category
		// and element 1 the question.
		TopicSelection s = (TopicSelection) b.selections.get(0);
		assertSame(category, s.toArray()[0]);
		assertSame(q, s.toArray()[1]);
		// c receives an equal selection, exactly once.
		assertEquals(List.of(s), c.selections);

		b.setSelection(new StructuredSelection(category)); // a category selects its first question
		assertEquals(List.of(category, q), ((TopicSelection) a.selections.get(1)).toList());
	}

	@Test
	void whileDisabledTheLastChangedViewerIsReplayedOnTheLastEnable() {
		SelectionSynchronizer sync = new SelectionSynchronizer();
		sync.addViewer(a);
		sync.addViewer(b);
		Category category = DatamodelFactory.eINSTANCE.createCategory();
		Question first = question(category), second = question(category);
		// Two disables, so the first enable below still leaves the synchronizer off.
		sync.setEnabled(false);
		sync.setEnabled(false);
		a.setSelection(new StructuredSelection(first));
		// Only this later selection is expected to be replayed.
		a.setSelection(new StructuredSelection(second));
		sync.setEnabled(true);
		assertTrue(b.selections.isEmpty());
		sync.setEnabled(true);
		assertEquals(List.of(category, second), ((TopicSelection) b.selections.get(0)).toList());
		// One replay in all, not one per change made while disabled.
		assertEquals(1, b.selections.size());

		sync.setEnabled(false);
		a.setSelection(new StructuredSelection(first));
		sync.removeViewer(a); // a removed pending viewer is not replayed
		sync.setEnabled(true);
		// b still holds only the earlier replay.
		assertEquals(1, b.selections.size());
	}

	@Test
	void stateChangesRefreshTheOtherViewersOnce() {
		StateSynchronizer sync = new StateSynchronizer();
		for (Recorder r : new Recorder[] { a, b, c }) sync.addViewer(r);
		// b passes its own change on while it refreshes: ignored during the dispatch
		b.onRefresh = () -> b.propertyChange(new PropertyChangeEvent(this, "3", null, new Object[] { "B0100" }));
		// List equality compares arrays by reference, so b and c must get this very array for the
		// asserts below to pass.
		Object[] changed = { "A0500A" };
		a.propertyChange(new PropertyChangeEvent(this, "3", null, changed));
		// The viewer that fired the change is not refreshed.
		assertTrue(a.refreshes.isEmpty());
		// b is refreshed once even though it fires its own change while refreshing.
		assertEquals(List.<Object[]>of(changed), b.refreshes);
		assertEquals(List.<Object[]>of(changed), c.refreshes);
	}
}
