package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A form: takes a model object and builds its controls into a parent.
 */
public interface IForm {

	/** Sets the model object the form shows. */
	void initialize(Object model);

	/** Creates the form's controls under the parent and returns the top one. */
	Control createControl(Composite parent, IWidgetSettings settings);

	/** The top control, null before createControl. */
	Control getControl();

	/** The container holding this form, or null. */
	IFormContainer getParent();

	/** Records the container holding this form. */
	void setParent(IFormContainer parent);

	/** Brings the controls up to date with the model. */
	void update();

	/** Releases the form. */
	void dispose();
}
