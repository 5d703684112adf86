package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Binds a question's field editor to its value adapter.
 */
public interface IPropertyEditor {

	/** The field editor; the parent may be null. */
	QMSFieldEditor getFieldEditor(Composite parent);
}
