package org.brinorel.qms.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers.
 */
public class LogUtils {

	/**
	 * Logs a developer message (level FINE) under a category, a logger name below org.brinorel.qms.
	 */
	public static void log(String message, String category) {
		Logger.getLogger("org.brinorel.qms." + category).log(Level.FINE, message); //$NON-NLS-1$
	}
}
