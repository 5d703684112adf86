/*
 * Text adapter for SSN fields whose empty value is SSNFieldEditor.DEFAULT_VALUE.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import org.brinorel.qms.ui.model.attribute.editor.SSNFieldEditor;

public class SSNValueAdapter extends TextValueAdapter {
	
	@Override
	public Object defaultEmptyValue() {
		return SSNFieldEditor.DEFAULT_VALUE;
	}
	
}
