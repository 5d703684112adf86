/*
 * Adapts a question with several answers to a form editor as an array of ChoiceLight entries, one
 * per answer description, each with selected and not-assessed flags. load turns the question's
 * selected answers into that array. setValue stores a changed array and tells listeners.
 * findAnswerObjects maps the selected choices back onto the question's answers by trimmed
 * description. Answer names carry "|0" and "|NA" suffix markers, which are added or cut to match
 * the flags.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultModelObjectLabelProvider;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;

public class ListValueAdapterSkip extends FormEditorValueAdapter {

	/**
	 * Both providers are created on the first getAdapter request for their type, reused after
	 * that, and disposed and set to null in dispose.
	 */
	protected ILabelProvider labelProvider;
	protected IListContentProvider listContentProvider;

	protected IListContentProvider createListContentProvider(Object userObject) {
		// Lists every answer of the question as a new ChoiceLight named by its trimmed
		// description, with both flags false, so the list starts with nothing ticked.
		return new DefaultAttributeListContentProvider() {
			public Object[] getElements(Object inputElement) {
				final List<ChoiceLight> choices = new ArrayList<ChoiceLight>();
				final List<Answer> answers = getQuestion().getAnswer();
				for (final Answer ans : answers) {
					ChoiceLight clight = new ChoiceLight(ans.getDescription().trim());
					clight.setNotAssessed(false);
					clight.setSelected(false);
					choices.add(clight);
				}
				return choices.toArray();
			}
		};
	}

	@Override
	public Object defaultEmptyValue() {
		return new ChoiceLight[0];
	}

	@Override
	public void dispose() {
		super.dispose();
		if (labelProvider != null) {
			labelProvider.dispose();
			labelProvider = null;
		}
		if (listContentProvider != null) {
			listContentProvider.dispose();
			listContentProvider = null;
		}
	}

	@Override
	public Object getValue() {
		// Returns an empty array instead of null, so findAnswerObjects can cast and wrap the value
		// without a null check.
		if (value == null)
			return new ChoiceLight[0];
		return value;
	}

	@Override
	protected Answer[] findAnswerObjects() {
		final List<Answer> selected = new ArrayList<Answer>();
		final List<ChoiceLight> values = Arrays.asList((ChoiceLight[]) getValue());
		final List<Answer> answers = getQuestion().getAnswer();
		// For each answer, the first selected choice with the same trimmed description updates
		// that answer's flags and name markers and adds the answer to the result. Answers with no
		// selected match are left unchanged and left out.
		for (final Answer ans : answers) {
			final String des = ans.getDescription().trim();
			for (final ChoiceLight choiceLight : values)
				if (des.equals(choiceLight.getName().trim()) && choiceLight.isSelected()) {
					ans.setSelected(choiceLight.isSelected());
					ans.setNotAssessed(choiceLight.isNotAssessed());
					// A selected answer loses "|0" before "|NA" is handled. The later cut at "|0"
					// drops everything after it, so "Yes|0" would otherwise end as "Yes" rather
					// than "Yes|NA".
					if(ans.isSelected() && ans.getName().trim().contains("|0"))
						ans.setName(remove0FromAnswerValue(ans.getName().trim()));
					if(!ans.isNotAssessed() && ans.getName().trim().contains("|NA"))
						ans.setName(removeNAFromAnswerValue(ans.getName().trim()));
					if(ans.isNotAssessed())
						ans.setName(addNAToAnswerValue(ans.getName().trim()));
					else
						ans.setName(removeNAFromAnswerValue(ans.getName().trim()));
					if(ans.isSelected())
						ans.setName(remove0FromAnswerValue(ans.getName().trim()));
					else
						ans.setName(add0ToAnswerValue(ans.getName().trim()));
					selected.add(ans);
					break;
				}
		}
		return selected.toArray(new Answer[0]);
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IValueProvider.class)
			return this;
		if (adapter == IValueChangeListener.class)
			return this;
		if (adapter == ILabelProvider.class) {
			if (labelProvider == null) {
				labelProvider = new DefaultModelObjectLabelProvider();
			}
			return labelProvider;
		}
		if (adapter == IListContentProvider.class) {
			if (listContentProvider == null) {
				listContentProvider = createListContentProvider(null);
			}
			return listContentProvider;
		}
		return null;
	}

	@Override
	public void load() {
		final Question question = getQuestion();
		final List<Answer> selected = question.getSelected();
		ChoiceLight[] answer = null;
		if (selected != null) {
			// The array is sized to the whole selected list, but null entries are skipped, so
			// their slots stay null at the end of the array.
			answer = new ChoiceLight[selected.size()];
			int i = 0;
			for (final Answer info : selected) {
				if (info != null) {
					// The flag is read before the name is rewritten and is copied unchanged onto
					// the ChoiceLight.
					final  boolean notAssessed = info.isNotAssessed();
					if(info.isSelected() && info.getName().contains("|0"))
						info.setName(remove0FromAnswerValue(info.getName()));
					if(info.isNotAssessed())
						info.setName(addNAToAnswerValue(info.getName()));
					else
						info.setName(removeNAFromAnswerValue(info.getName()));
					if(info.isSelected())
						info.setName(remove0FromAnswerValue(info.getName()));
					else
						info.setName(add0ToAnswerValue(info.getName()));
					// The trimmed description is the key that findAnswerObjects later uses to
					// match choices to answers.
					ChoiceLight c = new ChoiceLight(info.getDescription().trim());
					c.setSelected(info.isSelected());
					c.setNotAssessed(notAssessed);
					answer[i++] = c;
				}
			}
		}
		final ChoiceLight[] oldList = (ChoiceLight[]) value;
		// The arrays are compared by the string form of each element. A null old or new array
		// always counts as a change, so the first load always fires.
		if ((value == null) || (answer == null) || !Arrays.deepToString(oldList).equals(Arrays.deepToString(answer))) {
			final Object oldValue = value;
			value = answer;
			fireValueChange(oldValue, value);
		}
	}

	@Override
	public void setValue(Object newValue) {
		final ChoiceLight[] oldList = (ChoiceLight[]) value;
		final ChoiceLight[] newList = (ChoiceLight[]) newValue;
		if (value == newValue)
			return;
		// Arrays that are equal by element string form count as unchanged. Otherwise the new array
		// is stored before listeners hear of it.
		if ((value != null) && (newValue != null) && Arrays.deepToString(oldList).equals(Arrays.deepToString(newList)))
			return;
		final Object oldValue = value;
		value = newValue;
		store();
		fireValueChange(oldValue, value);
	}
	
	/**
	 * Appends "|NA" unless the text already contains it anywhere: "Yes" becomes "Yes|NA", and
	 * "Yes|NA" stays as it is.
	 */
	public String addNAToAnswerValue(String text) {
	  if(text.contains("|NA"))
	    return text;
	  else {
    	return text + "|NA";
	  }
	}
	
	/**
	 * Cuts the text at the first "|NA" and trims it, which also drops anything after the marker:
	 * "No |NA|0" gives "No".
	 */
	public String removeNAFromAnswerValue(String text) {
	  if(text.contains("|NA")) {
      final int index = text.indexOf("|NA");
      return text.substring(0, index).trim();
	  }
    else
      return text;
  }
  
  /**
   * Same rule as addNAToAnswerValue, applied to the "|0" marker.
   */
  public String add0ToAnswerValue(String text) {
    if(text.contains("|0"))
      return text;
    else {
      return text + "|0";
    }
  }
  
  /**
   * Cuts the text at the first "|0" and trims it, so "Yes|0|NA" gives "Yes".
   */
  public String remove0FromAnswerValue(String text) {
    if(text.contains("|0")) {
      final int index = text.indexOf("|0");
      return text.substring(0, index).trim();
    }
    else
      return text;
  }

}
