package org.brinorel.qms.expression.engine.exception;

/**
 * A rule resource could not be read, names an unknown question, or a rule failed to evaluate.
 */
public class ExpressionEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressionEngineException(String message) {
		super(message);
	}

	public ExpressionEngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
