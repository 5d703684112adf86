package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 * Check boxes with the not-assessed state (display type CHECKBOX_OSTATE).
 */
public class MultipleChoiceFieldEditorSkip extends ChoiceListFieldEditor {

	public MultipleChoiceFieldEditorSkip(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText, true);
	}

	/** Shows the state of the named choice without storing it. */
	public void setState(boolean selected, boolean notAssessed, String choiceName) {
		setChoice(selected, notAssessed, choiceName);
	}
}
