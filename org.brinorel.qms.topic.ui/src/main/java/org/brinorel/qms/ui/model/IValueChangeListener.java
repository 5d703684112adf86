package org.brinorel.qms.ui.model;

import java.beans.PropertyChangeEvent;

/**
 * Receives a value changed in a field editor.
 */
public interface IValueChangeListener {

	/** The event's new value is the value the user entered. */
	void valueChange(PropertyChangeEvent event);
}
