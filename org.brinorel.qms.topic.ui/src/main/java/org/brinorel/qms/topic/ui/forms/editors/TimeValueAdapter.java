/*
 * Text adapter for time fields whose empty value is "  :  ".
 */
package org.brinorel.qms.topic.ui.forms.editors;

public class TimeValueAdapter extends TextValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		return "  :  ";
	}
	
}
