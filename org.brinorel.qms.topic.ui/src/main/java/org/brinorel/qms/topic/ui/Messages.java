/*
 * Looks up UI strings in one resource bundle that is loaded when the class is first used.
 */
package org.brinorel.qms.topic.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "org.brinorel.qms.topic.ui.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of throwing, so key "foo" yields "!foo!".
			return '!' + key + '!';
		}
	}
}
