package org.brinorel.qms.expression.engine.utils;

/**
 * Number helpers.
 */
public final class NumberUtils {

	private NumberUtils() { }

	/** True when the text is an int, e.g. "12" or "-3"; false for null, "" and "1.5". */
	public static boolean isNumericInteger(String text) {
		try {
			Integer.parseInt(text == null ? "" : text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
