/*
 * Exception raised for a display type that has no editor; getMessage formats the localized message
 * with the stored numeric type.
 */
package org.brinorel.qms.topic.ui.exception;

import java.text.MessageFormat;

import org.brinorel.qms.topic.ui.Messages;

public class UnknownDisplayTypeException extends Exception {
	private static final long serialVersionUID = 1L;
	
	int type = 0;
 	
	public UnknownDisplayTypeException(int displayType) {
		type = displayType;
	}
	
	@Override
	public String getMessage() {
		return MessageFormat.format(Messages.getString("UnknownDisplayTypeException.message"),type); //$NON-NLS-1$
	}

}
