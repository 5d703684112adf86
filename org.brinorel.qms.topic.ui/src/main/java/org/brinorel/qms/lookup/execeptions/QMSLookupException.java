package org.brinorel.qms.lookup.execeptions;

/**
 * A lookup table could not be read.
 */
public class QMSLookupException extends Exception {

	private static final long serialVersionUID = 1L;

	public QMSLookupException(String message, Throwable cause) {
		super(message, cause);
	}
}
