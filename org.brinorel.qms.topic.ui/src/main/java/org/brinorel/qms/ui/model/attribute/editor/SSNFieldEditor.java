package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 * A social security number field; masked with the adapter's default empty value, else with {@link #DEFAULT_VALUE}.
 */
public class SSNFieldEditor extends StringFieldEditorEx {

	/** The empty mask. */
	public static final String DEFAULT_VALUE = "   -  -    "; //$NON-NLS-1$

	public SSNFieldEditor(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText);
	}

	protected String defaultMask() {
		return DEFAULT_VALUE;
	}
}
