/*
 * Keeps a form's model, top control and parent container; createControl stores whatever the
 * subclass's createClientArea builds and makes it fill the parent's width.
 */
package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A form whose content comes from {@link #createClientArea(Composite, IWidgetSettings)}.
 */
public abstract class DefaultForm implements IForm {

	protected Object model;
	protected Control control;
	private IFormContainer parent;

	public void initialize(Object model) {
		this.model = model;
	}

	public Control createControl(Composite parent, IWidgetSettings settings) {
		control = createClientArea(parent, settings);
		WidgetToolkit.fillHorizontal(control);
		return control;
	}

	/** Builds the form's content under the parent. */
	protected abstract Control createClientArea(Composite parent, IWidgetSettings settings);

	public Control getControl() {
		return control;
	}

	public IFormContainer getParent() {
		return parent;
	}

	public void setParent(IFormContainer parent) {
		this.parent = parent;
	}

	/**
	 * A no-op, so forms with nothing to refresh need not override it.
	 */
	public void update() {
	}

	public void dispose() {
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		// Cleared even when the control was already disposed, so getControl then returns null and
		// a second dispose does nothing.
		control = null;
	}
}
