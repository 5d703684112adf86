package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A field editor that builds its widgets into a parent.
 */
public interface IFieldEditor {

	/** Creates the widgets on the first call and returns the editing controls. */
	Control[] getControls(Composite parent);
}
