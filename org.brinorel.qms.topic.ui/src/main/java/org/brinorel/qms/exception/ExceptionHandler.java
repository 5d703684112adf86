package org.brinorel.qms.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Central error reporting.
 */
public class ExceptionHandler {

	/**
	 * Logs the error; when show is true and a display exists, also shows it in an error dialog.
	 */
	public static void handleException(Throwable e, boolean show) {
		Logger.getLogger("org.brinorel.qms").log(Level.SEVERE, String.valueOf(e.getMessage()), e); //$NON-NLS-1$
		Display display = show ? Display.getCurrent() : null;
		if (display != null) {
			MessageDialog.openError(display.getActiveShell(), "Error", //$NON-NLS-1$
					e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}
}
