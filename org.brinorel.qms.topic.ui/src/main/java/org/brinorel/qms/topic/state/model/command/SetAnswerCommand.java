/*
 * Replaces a question's selected answers and restores them on undo: execute looks the question up
 * by code, copies its selection into oldAnswers, then clears and refills it; undo refills it from
 * that copy.
 */
package org.brinorel.qms.topic.state.model.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;

/**
 * Makes the given answers the question's selected answers (none: unanswered); undo restores the
 * previous selection.
 */
public class SetAnswerCommand extends QuestionCommand {

	/**
	 * Empty by default, so executing without setAnswers leaves the question unanswered.
	 */
	private Answer[] answers = new Answer[0];
	private List<Answer> oldAnswers;

	public void setAnswers(Answer[] answers) {
		this.answers = answers;
	}

	public void execute() {
		Question q = findQuestion();
		if (q != null) {
			oldAnswers = new ArrayList<Answer>(q.getSelected());
			select(q, Arrays.asList(answers));
		}
	}

	public void undo() {
		Question q = findQuestion();
		if (q != null && oldAnswers != null) {
			select(q, oldAnswers);
		}
	}

	static void select(Question q, List<Answer> answers) {
		q.getSelected().clear();
		q.getSelected().addAll(answers);
	}
}
