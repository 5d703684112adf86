package org.brinorel.qms.application;

import org.brinorel.qms.topic.ui.view.EditNavigator;
import org.brinorel.qms.topic.ui.view.TopicNavigator;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The topic perspective: the topic navigator on the left, the edits view below it, the editor area.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "org.brinorel.qms.application.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.addView(TopicNavigator.Id, IPageLayout.LEFT, 0.3f, layout.getEditorArea());
		layout.addView(EditNavigator.Id, IPageLayout.BOTTOM, 0.65f, TopicNavigator.Id);
	}
}
