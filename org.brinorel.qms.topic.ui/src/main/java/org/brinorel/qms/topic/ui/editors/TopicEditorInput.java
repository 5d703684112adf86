/*
 * An editor input with no state of its own: it takes the topic editor's name and tooltip from
 * message keys, exists returns false, and it offers no image, persistence or adapters.
 */
package org.brinorel.qms.topic.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.brinorel.qms.topic.ui.Messages;

/**
 * The editor input
 */
public class TopicEditorInput implements IEditorInput {
	
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return Messages.getString("TopicEditorInput.name");
	}

	public boolean equals(Object obj) {
		// Any two instances are equal, so Eclipse finds an already open topic editor for this
		// input instead of opening a second one.
		if (obj instanceof TopicEditorInput) {
			return true;
		}
		return false;
	}

	/** Equal inputs share one hash code. */
	public int hashCode() {
		return TopicEditorInput.class.hashCode();
	}
	
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return Messages.getString("TopicEditorInput.tooltip");
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
}
