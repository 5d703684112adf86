/*
 * Wraps the stacked forms in a ScrolledComposite whose content is the inner composite built by the
 * base class.
 */
package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A form container inside a ScrolledComposite, which it returns from createControl.
 */
public class ScrolledFormContainer extends DefaultFormContainer {

	public Control createControl(Composite parent, IWidgetSettings settings) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		settings.setupControl(scrolled);
		// getControl still returns this inner composite.
		Control content = super.createControl(scrolled, settings);
		scrolled.setContent(content);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// The content's preferred size becomes the minimum, so scroll bars appear only when the
		// viewport is smaller than it.
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolled;
	}
}
