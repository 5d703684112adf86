package org.brinorel.qms.view.handlers;

import java.beans.PropertyChangeListener;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.state.exception.ModuleException;

/**
 * Runs a module's rules for a view; listens to its value changes.
 */
public interface IQMSViewHandler extends PropertyChangeListener {

	void start();

	void stop();

	/** Runs one kind of rule (0 skip, 1 edit) for a question. */
	Object execute(int mode, Question question) throws ModuleException;

	/** Runs one kind of rule over the whole module. */
	Object executeAll(int mode) throws ModuleException;

	String executeStatus();

	void enableLogging(boolean enable);
}
