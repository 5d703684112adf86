/*
 * Value adapter that shows a question's single selected answer as text and writes edits back
 * through the editing domain's command stack. setValue stores before firing, storeEnablement
 * merges with the last answer command, and both need setEditingDomain to be called first.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CommandParameter;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.topic.state.model.command.QuestionCompoundCommand;
import org.brinorel.qms.topic.state.model.command.SetAnswerCommand;
import org.brinorel.qms.topic.state.model.command.SetEnablementCommand;
import org.brinorel.qms.topic.state.model.command.SetEnablementCompoundCommand;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

public class FormEditorValueAdapter extends DefaultValueAdapter {

	private TopicEditingDomain editingDomain;

	/**
	 * @param editingDomain 
	 */
	public void setEditingDomain(TopicEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	/**
	 * @return editingDomain
	 */
	public TopicEditingDomain getEditingDomain() {
		return editingDomain;
	}
	
	public void setModelObject(Object modelObject){
		super.setModelObject(modelObject);
	}

	@Override
	public Object getModelObject(){
		return super.getModelObject();
	}
	
	public Object defaultEmptyValue() {
		return ""; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter#load()
	 */
	@Override
	public void load() {
		List<Answer> selected = getQuestion().getSelected();
		String answer = null;
		// Zero or several selected answers give the empty value from defaultEmptyValue.
		if(selected.size() == 1){
			answer = selected.get(0).getDescription();
		}
		else{
			answer = (String) defaultEmptyValue();
		}
		
		// Fires a change only when the value actually differs.
		if(value == null || !value.equals(answer)){
			Object oldValue = value;
			value = answer;
			fireValueChange(oldValue, value);
		}
		
	}

	public void store(){ 
		List<Answer> answers = new ArrayList<Answer>(); 
		// The base findAnswerObjects returns an empty array, so this class on its own stores an
		// empty answer list.
		for(Answer ans : findAnswerObjects()){ 
			answers.add(ans); 
		} 
		QuestionCompoundCommand tcc = new QuestionCompoundCommand(); 

        CommandParameter par = new CommandParameter(getQuestion(), null, answers); 
        
        // The answer command is wrapped in a QuestionCompoundCommand, which storeEnablement checks
        // for when merging.
        Command answerCommand = getEditingDomain().createCommand(SetAnswerCommand.class, par); 
        tcc.append(answerCommand); 
        getEditingDomain().getCommandStack().execute(tcc); 
    } 

	
	public void storeEnablement(boolean enabled){ 
		SetEnablementCompoundCommand enableCC = new SetEnablementCompoundCommand(); 
        CommandParameter par = new CommandParameter(getQuestion(), null, enabled ? Decision.TRUE : Decision.FALSE); 
        
        Command enablementCommand = getEditingDomain().createCommand(SetEnablementCommand.class, par); 
        enableCC.append(enablementCommand); 
        // Disabling also clears the question's answers with an empty list in the same compound.
        if(!enabled){ 
        	par = new CommandParameter(getQuestion(), null, Collections.EMPTY_LIST); 
        	Command setAnswerCommand = getEditingDomain().createCommand(SetAnswerCommand.class, par); 
        	enableCC.append(setAnswerCommand); 
        } 
        Command undoCommand = getEditingDomain().getCommandStack().getUndoCommand(); 
        // When the last executed command is a QuestionCompoundCommand, it is undone, extended with
        // the enablement changes and run again, so the answer and enablement changes form one undo
        // step.
        if(undoCommand instanceof QuestionCompoundCommand){ 
        	getEditingDomain().getCommandStack().undo(); 
        	((QuestionCompoundCommand) undoCommand).append(enableCC); 
        	getEditingDomain().getCommandStack().execute(undoCommand); 
        } 
        else{ 
        	getEditingDomain().getCommandStack().execute(enableCC); 
        } 
    } 

	protected Answer[] findAnswerObjects() {
		return new Answer[0];
	}
	
	public void setValue(Object newValue) {
		// Identity or equals matches return early, so setting the same value twice neither stores
		// nor fires.
		if (value == newValue)
			return;
		if (value != null && value.equals(newValue))
			return;
		Object oldValue = value;
		value = newValue;
		// The command is executed before listeners hear of the change.
		store();
		fireValueChange(oldValue, value);
	}

	public void valueChange(PropertyChangeEvent event) {
		setValue(event.getNewValue());
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter#dispose()
	 */
	@Override
	public void dispose() {
		// The domain reference is dropped before the base dispose runs.
		editingDomain = null;
		super.dispose();
	}	
	
}
