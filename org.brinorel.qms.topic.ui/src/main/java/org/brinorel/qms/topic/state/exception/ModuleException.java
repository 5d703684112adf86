package org.brinorel.qms.topic.state.exception;

/**
 * A failure while running the rules of a module.
 */
public class ModuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleException(Throwable cause) {
		super(cause);
	}
}
