package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 * A date and time field (MM-DD-YYYY HH:MM); masked with the adapter's default empty value, else with {@link #DEFAULT_VALUE}.
 */
public class DateTimeFieldEditor extends StringFieldEditorEx {

	/** The empty mask. */
	public static final String DEFAULT_VALUE = "  -  -       :  "; //$NON-NLS-1$

	public DateTimeFieldEditor(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText);
	}

	protected String defaultMask() {
		return DEFAULT_VALUE;
	}

	/** The space at place 10, between the year and the hour, separates them and takes no digit. */
	protected boolean isSlot(int i) {
		return i != 10 && super.isSlot(i);
	}
}
