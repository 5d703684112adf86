package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 * A date field (MM-DD-YYYY); masked with the adapter's default empty value, else with {@link #DEFAULT_VALUE}.
 */
public class DateFieldEditor extends StringFieldEditorEx {

	/** The empty mask. */
	public static final String DEFAULT_VALUE = "  -  -    "; //$NON-NLS-1$

	public DateFieldEditor(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText);
	}

	protected String defaultMask() {
		return DEFAULT_VALUE;
	}
}
