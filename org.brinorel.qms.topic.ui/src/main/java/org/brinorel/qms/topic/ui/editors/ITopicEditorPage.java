package org.brinorel.qms.topic.ui.editors;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.topic.ui.parts.ITopicViewer;

/**
 * Generic interface for topic editor pages
 */
public interface ITopicEditorPage {

	/**
	 * The returned Composite is what the editor adds as the page's tab.
	 */
	public Composite createPageControl(Composite parent);

	/**
	 * This may be null when a page was built without a viewer.
	 */
	public ITopicViewer getViewer();
}
