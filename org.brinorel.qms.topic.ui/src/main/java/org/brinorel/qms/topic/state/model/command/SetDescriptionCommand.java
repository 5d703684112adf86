package org.brinorel.qms.topic.state.model.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;

/**
 * Stores free text: the question's one selected answer becomes a new answer whose name and
 * description are the text. Blank text or the field's default empty value (e.g. the date mask)
 * leaves the question unanswered. Undo restores the previous selection.
 */
public class SetDescriptionCommand extends QuestionCommand {

	private String defaultValue;
	private String newValue;
	private Answer answer;
	private List<Answer> oldAnswers;

	/** Sets the value of the empty field. */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public void execute() {
		Question q = findQuestion();
		if (q == null) {
			return;
		}
		oldAnswers = new ArrayList<Answer>(q.getSelected());
		if (newValue == null || newValue.trim().isEmpty() || newValue.equals(defaultValue)) {
			SetAnswerCommand.select(q, Collections.emptyList());
			return;
		}
		if (answer == null) {
			answer = DatamodelFactory.eINSTANCE.createAnswer();
			answer.setName(newValue);
			answer.setDescription(newValue);
			answer.setSelected(true);
		}
		SetAnswerCommand.select(q, Collections.singletonList(answer));
	}

	public void undo() {
		Question q = findQuestion();
		if (q != null && oldAnswers != null) {
			SetAnswerCommand.select(q, oldAnswers);
		}
	}
}
