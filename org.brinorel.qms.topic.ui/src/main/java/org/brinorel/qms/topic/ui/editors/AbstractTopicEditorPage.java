/*
 * Base editor page that delegates control creation to a viewer that subclasses assign, and
 * releases that viewer on dispose.
 */
package org.brinorel.qms.topic.ui.editors;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.topic.ui.parts.ITopicViewer;

public class AbstractTopicEditorPage implements ITopicEditorPage {
	
	protected ITopicViewer viewer;
	
	public Composite createPageControl(Composite parent) {
		// The viewer must already be assigned by a subclass.
		return viewer.createPartControl(parent);
	}

	public ITopicViewer getViewer() {
		return viewer;
	}

	public void dispose() {
		if (viewer != null) {
			viewer.dispose();
			// Clearing the field makes a second dispose do nothing.
			viewer = null;
		}
	}

}
