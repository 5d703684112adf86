package org.brinorel.qms.topic.state.model.command;

import java.util.Collection;
import java.util.Collections;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.util.ModuleUtil;
import org.eclipse.emf.common.command.AbstractCommand;

/**
 * A command on one question of the current topic, named by its code and looked up when it runs.
 * It can always execute and undo; its affected object is the question's name.
 */
public abstract class QuestionCommand extends AbstractCommand {

	protected String question;

	/** Sets the code of the question to change. */
	public void setQuestion(String question) {
		this.question = question;
	}

	protected boolean prepare() {
		return true;
	}

	/** The question of the current topic with that code, or null. */
	protected Question findQuestion() {
		return ModuleUtil.getCurrentTopicManager().getModelContext().getQuestionByCode(question);
	}

	public void redo() {
		execute();
	}

	public Collection<?> getAffectedObjects() {
		return Collections.singletonList(question);
	}
}
