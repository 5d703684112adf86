package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;

/*
 * This is just a read only copy of the SSN Adapter and it has no store method to the model, it is used the cases where we only need to display values from the model.
 * 
 */

public class ReadOnlyTextValueAdapter extends FormEditorValueAdapter {
	
    /**
     * Only held for callers through getType and setType; nothing in this class reads it.
     */
    private int type = 0; 
    
	@Override
	protected Answer[] findAnswerObjects() {
		final String value = (String) getValue();
		
		final Answer ans = DataModelUtil.getAnswer(getQuestion().getAnswer(), value);
		if (ans != null) {
			return new Answer[]{ans};
		}
		return new Answer[0];
	}

	@Override
	public void store() {
		    // Read-only: nothing is stored to the model
	}

	@Override
	public void load() {
		final List<Answer> selected = getQuestion().getSelected();
		String answer = null;
		// Only a single selected answer is displayed; otherwise the default empty value is used.
		if (selected.size() == 1 ) {
			answer = selected.get(0).getDescription();
		} else {
			answer = (String) defaultEmptyValue();
		}
		if ((value == null) || !value.equals(answer)) {
			final Object oldValue = value;
			value = answer;
			fireValueChange(oldValue, value);
		}
	}

	@Override
	public void setValue(Object newValue) {			
		if (value == newValue)
			return;
		if ((value != null) && value.equals(newValue))
			return;
		final String oldValue = (String) value;
		value = newValue;
		// store does nothing here, so setValue only changes the local value and notifies
		// listeners.
		store();
		fireValueChange(oldValue, value);
	}

	public boolean isUTD() {
		final Question q = getQuestion();
		if (q == null)
			return false;
		// True only when a question exists and has at least one answer.
		if (q.getAnswer() == null)
			return false;
		return !q.getAnswer().isEmpty();
	}

	@Override
	public Object getAdapter(Class adapter) {
		// A new provider is returned on every call; it is not cached or disposed here.
		if (adapter == IListContentProvider.class)
			return new UTDListContentProvider();
		return super.getAdapter(adapter);
	}

	private class UTDListContentProvider extends
			DefaultAttributeListContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			final Collection<String> descriptions = new ArrayList<String>();
			
			return descriptions.toArray();
		}
	}
    /**
     * @return the type for this ReadOnlyTextValueAdapter.
     */
	public int getType() {
		return type;
	}
    /**
     * @param type the type for this ReadOnlyTextValueAdapter.
     */
	public void setType(int type) {
		this.type = type;
	}
}
