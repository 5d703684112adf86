package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.edit.command.CommandParameter;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.state.model.command.QuestionCompoundCommand;
import org.brinorel.qms.topic.state.model.command.SetAnswerCommand;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;

/**
 * Single-choice grid value, held as the description String of the one selected answer.
 */
public class GridValueAdapter extends FormEditorValueAdapter {

  public Object getAdapter(Class adapter) {
    if (adapter == IValueProvider.class) {
      return this;
    } else if (adapter == IValueChangeListener.class) {
      return this;
    }
    return null;
  }
  
  /**
   * Loads the answer from the question and sets this as the current value of the adapter.
   */
  public void load() {
    // Exactly one selected answer gives its description. None or several fall back to the default
    // empty value.
    List<Answer> selected = getQuestion().getSelected();
    String answer = null;
    if (selected.size() == 1) {
      Answer ans = selected.get(0);
      answer = ans.getDescription();
    } else {
      answer = (String) defaultEmptyValue();
    }
    
    // Listeners are told only when the value changes, or whenever the old value was null.
    if (value == null || !value.equals(answer)) {
      Object oldValue = value;
      value = answer;
      fireValueChange(oldValue, value);
    }
  }

  /**
   * @see org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapter#findAnswerObjects()
   */
  protected Answer[] findAnswerObjects() {
    // The current value is treated as a String. The first answer with an equal description wins,
    // and no match yields an empty array.
    String value = (String)getValue();
    Question question = getQuestion();
    
    List<Answer> answers = question.getAnswer();
    for (Answer ans : answers) {
      String des = ans.getDescription();
      if (value.equals(des)) {
        return new Answer[] {ans};
      }
    }
    return new Answer[0];
  }
  
  public void store() {
    List<Answer> answers = new ArrayList<Answer>();
    Answer[] answerObjects = findAnswerObjects();
    
    for (Answer ans : answerObjects) {
      answers.add(ans);
    }
    
    QuestionCompoundCommand tcc = new QuestionCompoundCommand();
    CommandParameter par = new CommandParameter(getQuestion(), null, answers);
    TopicEditingDomain domain = getEditingDomain();
    tcc.append(domain.createCommand(SetAnswerCommand.class, par));
    domain.getCommandStack().execute(tcc);
  }
   
} // GridValueAdapter
