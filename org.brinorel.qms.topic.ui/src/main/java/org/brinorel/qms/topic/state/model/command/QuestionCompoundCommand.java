package org.brinorel.qms.topic.state.model.command;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;

/**
 * The commands of one answer change, undone as one step; its affected objects are those of all its
 * commands (question names).
 */
public class QuestionCompoundCommand extends CompoundCommand {

	public QuestionCompoundCommand() {
		super(MERGE_COMMAND_ALL);
	}

	/** Appends also after execution: a skip's enablement change joins the undone answer change. */
	public void append(Command command) {
		isPrepared = false;
		super.append(command);
	}
}
