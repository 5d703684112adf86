/*
 * Text adapter for phone fields whose empty value is PhoneFieldEditor.DEFAULT_VALUE.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import org.brinorel.qms.ui.model.attribute.editor.PhoneFieldEditor;

public class PhoneValueAdapter extends TextValueAdapter {
	
	@Override
	public Object defaultEmptyValue() {
		return PhoneFieldEditor.DEFAULT_VALUE;
	}
	
}
