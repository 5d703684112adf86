/*
 * Adapts a free-text question to a form editor as a string. setValue stores each changed string
 * through a command, either selecting a predefined answer or recording the text. The list content
 * provider offers the question's answer descriptions as choices.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CommandParameter;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.state.model.command.QuestionCompoundCommand;
import org.brinorel.qms.topic.state.model.command.SetAnswerCommand;
import org.brinorel.qms.topic.state.model.command.SetDescriptionCommand;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;

public class TextValueAdapter extends FormEditorValueAdapter {

	@Override
	protected Answer[] findAnswerObjects() {
		final String value = (String) getValue();
		// TODO Support normal mappings?
		final Answer ans = DataModelUtil.getAnswer(getQuestion().getAnswer(), value);
		if (ans != null) {
			return new Answer[] { ans };
		}
		return new Answer[0];
	}

	@Override
	public void store() {
		
		final QuestionCompoundCommand tcc = new QuestionCompoundCommand();
		final TopicEditingDomain domain = getEditingDomain();
		// A predefined value is stored as a SetAnswerCommand with the matched answers. Any other
		// text becomes a SetDescriptionCommand keyed by question name, carrying both the default
		// empty value and the new text.
		if (isPredefinedAnswer((String) value)) {
			final List<Answer> answers = new ArrayList<Answer>();
			for (final Answer ans : findAnswerObjects()) {
				answers.add(ans);
			}
			final CommandParameter par = new CommandParameter(getQuestion(), null, answers);
			final Command answerCommand = domain.createCommand(SetAnswerCommand.class, par);
			tcc.append(answerCommand);
		}
		else if(getQuestion() != null){
			final SetDescriptionCommand command = new SetDescriptionCommand();
			command.setQuestion(getQuestion().getName());
			command.setDefaultValue((String)defaultEmptyValue());
			command.setNewValue((String)value);
			tcc.append(command);
		}
		// The stack runs only when a command was appended. With no question and a value that is
		// not predefined, nothing executes.
		if (isPredefinedAnswer((String) value)) {
			domain.getCommandStack().execute(tcc);
		}
		else if(getQuestion() != null){
			domain.getCommandStack().execute(tcc);
		}
	}

	@Override
	public void setValue(Object newValue) {
		if (value == newValue)
			return;
		// Equal strings are ignored, and a change is stored before listeners are told.
		if ((value != null) && value.equals(newValue))
			return;
		final String oldValue = (String) value;
		value = newValue;
		store();
		fireValueChange(oldValue, value);
	}

	public boolean isUTD() {
		final Question q = getQuestion();
		if (q == null)
			return false;
		// True when the question has at least one answer.
		return !q.getAnswer().isEmpty();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IListContentProvider.class) {
			// A new provider is made on every request rather than cached. Other adapter types go
			// to the superclass.
			return new UTDListContentProvider();
		}
		return super.getAdapter(adapter);
	}

	private class UTDListContentProvider extends DefaultAttributeListContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Lists the answer descriptions and skips nulls. With no question, the list is empty.
			if(getQuestion() == null)
				return new Object[0];
			final Collection<String> descriptions = new ArrayList<String>();
			final List<Answer> answers = getQuestion().getAnswer();
			for (final Answer ans : answers) {
				if (ans.getDescription() != null) {
					descriptions.add(ans.getDescription());
				}
			}
			return descriptions.toArray();
		}

	}
}
