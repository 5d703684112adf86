/*
 * Holds an answer's selected and not-assessed flags and owns its grid sub-questions; the name and
 * description come from the base class.
 */
package org.brinorel.qms.datamodel.impl;

import org.eclipse.emf.common.util.EList;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;

/**
 * A possible or selected answer; the container of grid sub-questions.
 */
public class AnswerImpl extends NamedElementImpl implements Answer {

	/**
	 * A containment list: adding a question makes this answer its eContainer and removes it from
	 * any former container.
	 */
	private final EList<Question> question = containment(Question.class);
	private boolean selected;
	private boolean notAssessed;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean value) {
		selected = value;
	}

	public boolean isNotAssessed() {
		return notAssessed;
	}

	public void setNotAssessed(boolean value) {
		notAssessed = value;
	}

	public EList<Question> getQuestion() {
		return question;
	}
}
