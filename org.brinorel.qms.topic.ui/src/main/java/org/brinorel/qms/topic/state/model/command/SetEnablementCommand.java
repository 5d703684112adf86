/*
 * Sets a question's enable decision and remembers the previous one so undo can put it back.
 */
package org.brinorel.qms.topic.state.model.command;

import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;

/**
 * Enables or disables the question; undo restores the previous state.
 */
public class SetEnablementCommand extends QuestionCommand {

	private Decision enablement;
	private Decision oldEnablement;

	public void setEnablement(Decision enablement) {
		this.enablement = enablement;
	}

	public void execute() {
		Question q = findQuestion();
		if (q != null) {
			oldEnablement = q.getEnable();
			q.setEnable(enablement);
		}
	}

	public void undo() {
		Question q = findQuestion();
		// Undo is skipped when execute found no question or the question had no decision, since
		// oldEnablement then stays null.
		if (q != null && oldEnablement != null) {
			q.setEnable(oldEnablement);
		}
	}
}
