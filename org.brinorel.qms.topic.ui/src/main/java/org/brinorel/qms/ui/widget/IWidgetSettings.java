package org.brinorel.qms.ui.widget;

import org.eclipse.swt.widgets.Control;

/**
 * A look (colours, fonts) applied to the controls of a form.
 */
public interface IWidgetSettings {

	/** Applies the look to the control. */
	void setupControl(Control control);
}
