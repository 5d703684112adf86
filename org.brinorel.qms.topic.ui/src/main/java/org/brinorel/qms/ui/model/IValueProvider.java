package org.brinorel.qms.ui.model;

import java.beans.PropertyChangeListener;

/**
 * Holds a value and tells listeners when it changes.
 */
public interface IValueProvider {

	Object getValue();

	/** Sets the value; listeners hear of a change. */
	void setValue(Object value);

	void addValueChangeListener(PropertyChangeListener listener);

	void removeValueChangeListener(PropertyChangeListener listener);

	/** The current listeners, in the order they were added. */
	PropertyChangeListener[] getValueChangeListener();
}
