package org.brinorel.qms.topic.state.model.command;

import org.eclipse.emf.common.command.CompoundCommand;

/**
 * An enablement change with the answer reset that goes with it, undone as one step; its affected
 * objects are those of all its commands (question names).
 */
public class SetEnablementCompoundCommand extends CompoundCommand {

	public SetEnablementCompoundCommand() {
		super(MERGE_COMMAND_ALL);
	}
}
