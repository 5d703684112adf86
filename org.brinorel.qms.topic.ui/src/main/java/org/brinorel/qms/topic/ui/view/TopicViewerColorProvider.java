/*
 * Picks tree text colours for questions: any question whose enable flag is not TRUE is drawn in
 * the widget shadow colour. Every other element, and every background, gets null, so the tree
 * keeps its default colours.
 */
package org.brinorel.qms.topic.ui.view;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.util.WidgetUtil;

public class TopicViewerColorProvider implements IColorProvider {

	/**
	 * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
	 */
	public Color getForeground(Object element) {

		Color c = null;

		if (element instanceof Question) {
			Question question = (Question) element;

			// disabled questions get a greyed-out foreground
			if (!question.getEnable().equals(Decision.TRUE)) {
				c = WidgetUtil.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			}
		}

		return c;
	}

	/**
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
	 */
	public Color getBackground(Object element) {

		return null;
	}

}
