package org.brinorel.qms.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings: a JVM system property wins, then qms.properties on the classpath, then the default.
 */
public class PropertiesUtil {

	private static Properties settings;

	/**
	 * @return the value of the setting, or defaultValue when it is not set
	 */
	public static String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		return value != null ? value : settings().getProperty(key, defaultValue);
	}

	private static synchronized Properties settings() {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream("qms.properties")) { //$NON-NLS-1$
				if (in != null) {
					settings.load(in);
				}
			} catch (Exception e) {
				LogUtils.log("qms.properties not read: " + e, "Settings"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return settings;
	}
}
