/*
 * Builds topic state commands from EMF command parameters and holds the command stack they are run
 * on. The constructor hands this domain to the adapter factory, so the factory and the domain are
 * tied one to one. Callers ask createCommand for a command class and get back a filled command, or
 * null.
 */
package org.brinorel.qms.topic.ui.command;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.command.CommandParameter;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.topic.state.model.command.SetAnswerCommand;
import org.brinorel.qms.topic.state.model.command.SetEnablementCommand;
import org.brinorel.qms.topic.state.model.command.SetLookupAnswerCommand;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;

public class TopicEditingDomain {
	
	FormEditorValueAdapterFactory adapterFactory;
	CommandStack commandStack;
	
	public TopicEditingDomain(FormEditorValueAdapterFactory adapterFactory, CommandStack stack) {
		this.adapterFactory = adapterFactory;	
		this.commandStack = stack;
		adapterFactory.setEditingDomain(this);
	}

	
	/**
	 * Instantiates the class with its no-argument constructor and fills it from the parameter,
	 * whose owner must be a Question identified by its name. Any other class, or any exception
	 * along the way, ends in null, and an exception is first passed to the exception handler.
	 */
	public Command createCommand(Class commandClass, CommandParameter par) {
		try {
			if (commandClass.equals(SetAnswerCommand.class) ||
				commandClass.equals(SetLookupAnswerCommand.class)) {			
				// Both answer command classes are filled the same way through the SetAnswerCommand
				// type, so the lookup variant must be assignable to it or the cast fails into the
				// null return.
				SetAnswerCommand cmd = (SetAnswerCommand)commandClass.newInstance();
				cmd.setQuestion(((Question)par.getOwner()).getName());
				Collection<Answer> answers = (Collection<Answer>)par.getCollection();
				// The answers collection is copied into an array; a null collection throws here
				// and also ends in null.
				cmd.setAnswers(answers.toArray(new Answer[0]));
				return cmd;
				
			} else if (commandClass.equals(SetEnablementCommand.class)) {
				SetEnablementCommand cmd = (SetEnablementCommand)commandClass.newInstance();
				cmd.setQuestion(((Question)par.getOwner()).getName());
				// For enablement the Decision comes from the parameter's value, not its
				// collection.
				cmd.setEnablement((Decision)par.getValue());
				return cmd;
			}
			
		} catch (Exception e) {
			ExceptionHandler.handleException(e, false);
		}
		return null;
	}
	
	public CommandStack getCommandStack() {
		return commandStack;
	}
}
