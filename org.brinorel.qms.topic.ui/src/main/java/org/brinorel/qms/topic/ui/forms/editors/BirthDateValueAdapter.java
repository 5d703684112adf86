/*
 * Text adapter whose empty value is a blank dash-separated mask.
 */
package org.brinorel.qms.topic.ui.forms.editors;

public class BirthDateValueAdapter extends TextValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		return "  -  -    "; //$NON-NLS-1$
	}
	
}
