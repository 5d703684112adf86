/*
 * Text adapter with a dashed blank mask as its empty value, which loads the question's single
 * selected answer as its value.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import java.util.List;

import org.brinorel.qms.datamodel.Answer;

public class DateValueAdapter extends TextValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		return "  -  -    "; //$NON-NLS-1$
	}

	@Override
	public void load() {
		List<Answer> selected = getQuestion().getSelected();
		String answer = null;
		if(selected.size() == 1){
			answer = selected.get(0).getDescription();
		}
		else{
			answer = (String) defaultEmptyValue();
		}
		
		// Fires a change only when the value differs. With zero or several selected answers the
		// blank mask is used instead.
		if(value == null || !value.equals(answer)){
			Object oldValue = value;
			value = answer;
			fireValueChange(oldValue, value);
		}
		
	}


}
