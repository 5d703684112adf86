/*
 * Builds a page as a one-column composite with fresh white settings: an optional bold title label,
 * then the form below it.
 */
package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.util.WidgetUtil;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A page: its title in bold above its form.
 */
public class DefaultFormPage implements IFormPage {

	protected IForm form;
	private String title;
	private Composite control;

	public DefaultFormPage(IForm form) {
		this.form = form;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Control createControl(Composite parent) {
		// A new settings object on each call, so every page gets the same styling.
		IWidgetSettings settings = new WhiteSettings();
		control = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		settings.setupControl(control);
		// With no title set, the form sits at the top with no label.
		if (title != null) {
			Label label = WidgetToolkit.createLabel(control, title);
			label.setFont(WidgetUtil.getFont(SWT.BOLD));
			settings.setupControl(label);
		}
		form.createControl(control, settings);
		return control;
	}

	public void dispose() {
		// The form goes first and releases its controls before the composite that contains them is
		// disposed.
		form.dispose();
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
	}
}
