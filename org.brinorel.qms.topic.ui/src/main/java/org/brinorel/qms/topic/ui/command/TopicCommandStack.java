/*
 * Extends the EMF basic command stack so one pending redo or undo entry can be dropped without
 * running it, while the most recent command stays consistent.
 */
package org.brinorel.qms.topic.ui.command;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;

public class TopicCommandStack extends BasicCommandStack {

	public void removeRedoCommand() {
		if (canRedo()) {
			// The redo entry sits just above top, so top itself stays unchanged.
			Command command = commandList.get(top + 1);
			commandList.remove(command);			
			if (mostRecentCommand == command) {
				mostRecentCommand = top >= 0 ? commandList.get(top) : null;
			}
		}
	}

	
	public void removeUndoCommand() {
		if (canUndo()) {
			// The post-decrement takes the undo entry at top and moves top down one, so the entry
			// below becomes the next undo.
			Command command = commandList.get(top--);
			commandList.remove(command);
			if (mostRecentCommand == command) {
				mostRecentCommand = top >= 0 ? commandList.get(top) : null;
			}
		}
	}


}
