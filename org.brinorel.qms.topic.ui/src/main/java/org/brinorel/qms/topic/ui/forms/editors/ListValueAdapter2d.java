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

/**
 *
 * Composite list editor for checkbox display
 *
 */
public class ListValueAdapter2d extends FormEditorValueAdapter {
  
  /**
   * Created lazily by getAdapter and released in dispose.
   */
  protected ILabelProvider labelProvider;
  protected IListContentProvider listContentProvider;
  
  /**
   * Lists every answer as an unselected, assessed choice named by its trimmed description. The
   * input element and userObject are ignored.
   */
  protected IListContentProvider createListContentProvider(Object userObject) {
    return new DefaultAttributeListContentProvider() {
      public Object[] getElements(Object inputElement) {
          List <ChoiceLight> choices = new ArrayList<ChoiceLight>();
          List <Answer> answers = getQuestion().getAnswer();
          for (Answer ans : answers) {
              ChoiceLight clight = new ChoiceLight(ans.getDescription().trim());
              clight.setNotAssessed(false);
              clight.setSelected(false);
              choices.add(clight);
          }

          return choices.toArray();

      }
    };
    
      }
  
  public Object defaultEmptyValue() {
    return new ChoiceLight[0];
  }
  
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
  
  /**
   * Never returns null: an unset value reads as an empty array.
   */
  public Object getValue() {
    if (value ==null) {
      return new ChoiceLight[0];
    } else {
      return value;
    }
  }
  
  /**
   * @see org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapter#findAnswerObjects()
   */
  protected Answer[] findAnswerObjects() {
    // Two-state version: only the selected flag and the "|0" suffix are written back, and the
    // not-assessed state of an answer is left untouched.
    List<Answer> selected = new ArrayList<Answer>();
    List<ChoiceLight> values = Arrays.asList((ChoiceLight[]) getValue());
    Question question = getQuestion();
    
    List<Answer> answers = question.getAnswer();
    
    for (Answer ans : answers) {
      String des = ans.getDescription().trim();
      for (ChoiceLight choiceLight : values) {
        // Only selected choices match, so each returned answer is marked selected and loses any
        // "|0" suffix.
        if (des.equals(choiceLight.getName().trim()) && choiceLight.isSelected()) {
          ans.setSelected(choiceLight.isSelected());                                        // set isSelected          
          if(ans.isSelected() && ans.getName().trim().contains("|0")) {         //remove |0
              ans.setName(remove0FromAnswerValue(ans.getName().trim()));
          }
          if (ans.isSelected()) {
              ans.setName(remove0FromAnswerValue(ans.getName().trim()));          //remove |0
          } else {                                                                //add |0
              ans.setName(add0ToAnswerValue(ans.getName().trim()));          
          }
          selected.add(ans);
          break;
        }
      }     
    }
    return selected.toArray(new Answer[0]);
    
  }
  
  /**
   * Providers are created on first request and reused until dispose.
   */
  public Object getAdapter(Class adapter) {
    if (adapter == IValueProvider.class) {
      return this;
    } else if (adapter == IValueChangeListener.class) {
      return this;
    } 
    
    else if (adapter == ILabelProvider.class) {
      if (labelProvider == null) {
        labelProvider = new DefaultModelObjectLabelProvider();
      }
      return labelProvider;
    } else if (adapter == IListContentProvider.class) {
      if (listContentProvider == null) {
        listContentProvider = createListContentProvider(null);
      }
      return listContentProvider;
    }
    
    return null;
  }
  
  /**
   * Loads the answer from the question and sets this as the current value of the adapter.
   */
  public void load() {
    // Rebuilds the value from the selected answers. "|NA" is always stripped here, and choices
    // carry only the selected flag.
    Question question = getQuestion();
    List<Answer> selected = question.getSelected();
    ChoiceLight[] answer = null;
    
    int i = 0;
    if (selected != null) {
      // Sized to the selected list. Null entries are skipped, so trailing slots can stay null.
      answer = new ChoiceLight[selected.size()];
      for (Answer info : selected) {
        if (info != null) {
            info.setName(removeNAFromAnswerValue(info.getName()));
            
                if (info.isSelected()) {
                    info.setName(remove0FromAnswerValue(info.getName()));          //remove |0
                } else {                                                                //add |0
                   info.setName(add0ToAnswerValue(info.getName()));  
                }
            ChoiceLight c = new ChoiceLight(info.getDescription().trim());
              c.setSelected(info.isSelected());
              answer[i++] = c;
        }
      }
    }
    
    ChoiceLight[] oldList = (ChoiceLight[])value;
    
    // Compared by deepToString text. A null old or new value always counts as a change.
    if (value == null  ||
       answer == null  ||
       !(Arrays.deepToString(oldList)).equals(Arrays.deepToString(answer))
        ) {
      Object oldValue = value;
      value = answer;
      fireValueChange(oldValue, value);
    }
  }
  
  public void setValue(Object newValue) {
      ChoiceLight[] oldList = (ChoiceLight[])value;
      ChoiceLight[] newList = (ChoiceLight[])newValue;
      
      // The same reference means no change. store() runs before listeners are notified.
      if (value != newValue &&
          (value == null || newValue == null ||
           !(Arrays.deepToString(oldList)).equals(Arrays.deepToString(newList)))){
        Object oldValue = value;
        value = newValue;
        store();
        fireValueChange(oldValue, value);
      }
  }
  
  public String addNAToAnswerValue(String text) {
    if (text.contains("|NA")) {
        return text;
    } else {
        return text + "|NA";
    }
  }
  
  /**
   * Drops "|NA" and everything after it: "Yes|NA|0" becomes "Yes".
   */
  public String removeNAFromAnswerValue(String text) {
    if (text.contains("|NA")){
        int index = text.indexOf("|NA");
        return text.substring(0, index).trim();  
    }
    return text;
  }
  
  /**
   * Appends "|0" only when absent: "Yes" becomes "Yes|0".
   */
  public String add0ToAnswerValue(String text) {
    if (text.contains("|0")) {
        return text;
    } else {
        return text + "|0";
    }
  }
  
  /**
   * Cuts at the first "|0" and trims, so "Yes |0" becomes "Yes".
   */
  public String remove0FromAnswerValue (String text) {
    if (text.contains("|0")){
        int index = text.indexOf("|0");
        return text.substring(0, index).trim();  
    }
    return text;
  }
 
}
