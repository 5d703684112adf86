package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 * Two-state check boxes (display types CHECKBOX_2STATE and LIST).
 */
public class MultipleChoiceFieldEditor2d extends ChoiceListFieldEditor {

	public MultipleChoiceFieldEditor2d(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText, false);
	}

	/** Shows the state of the named choice without storing it. */
	public void setState(boolean selected, String choiceName) {
		setChoice(selected, false, choiceName);
	}
}
