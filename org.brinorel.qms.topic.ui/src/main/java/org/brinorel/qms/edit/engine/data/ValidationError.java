package org.brinorel.qms.edit.engine.data;

/**
 * One edit message: severity 0 = information, 1 = warning (the answer may be undone), 2 or more = error.
 */
public class ValidationError {

	private final int severity;
	private final String code;
	private final String message;

	public ValidationError(int severity, String code, String message) {
		this.severity = severity;
		this.code = code;
		this.message = message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
