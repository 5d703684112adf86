package org.brinorel.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A titled page showing one form.
 */
public interface IFormPage {

	/** Sets the title shown above the form. */
	void setTitle(String title);

	/** Creates the page with its form under the parent. */
	Control createControl(Composite parent);

	/** Releases the page and its form. */
	void dispose();
}
