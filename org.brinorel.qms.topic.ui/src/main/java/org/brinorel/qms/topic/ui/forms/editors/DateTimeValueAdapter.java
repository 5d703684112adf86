/*
 * Text adapter whose empty value is a blank mask of spaces, dashes and a colon.
 */
package org.brinorel.qms.topic.ui.forms.editors;

public class DateTimeValueAdapter extends TextValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		return "  -  -       :  "; //$NON-NLS-1$
	}
	
}
