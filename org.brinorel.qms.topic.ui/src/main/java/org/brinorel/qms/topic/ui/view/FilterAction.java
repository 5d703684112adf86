package org.brinorel.qms.topic.ui.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A check-box action that applies its filter to the viewer while it is checked.
 */
public class FilterAction extends Action {

	private StructuredViewer viewer;
	private ViewerFilter filter;

	public FilterAction(String text, StructuredViewer viewer, ViewerFilter filter) {
		super(text, AS_CHECK_BOX);
		this.viewer = viewer;
		this.filter = filter;
	}

	/**
	 * Adds the filter when checked and removes it otherwise; adding it twice has no effect.
	 */
	public void run() {
		viewer.removeFilter(filter);
		if (isChecked()) {
			viewer.addFilter(filter);
		}
	}
}
