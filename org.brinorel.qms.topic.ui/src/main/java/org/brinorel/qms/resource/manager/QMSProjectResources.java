package org.brinorel.qms.resource.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.brinorel.qms.util.PropertiesUtil;

/**
 * The resources of the project: the topic definition and the skip, edit and measure rules, named by the settings
 * topic.definition, rules.skip, rules.edit and rules.measure (null when a rule resource is not set).
 */
public class QMSProjectResources {

	public String getTopic() {
		return PropertiesUtil.getProperty("topic.definition", "data/topic.xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getSkip() {
		return PropertiesUtil.getProperty("rules.skip", null); //$NON-NLS-1$
	}

	public String getEdit() {
		return PropertiesUtil.getProperty("rules.edit", null); //$NON-NLS-1$
	}

	public String getMeasure() {
		return PropertiesUtil.getProperty("rules.measure", null); //$NON-NLS-1$
	}

	/**
	 * Opens a resource: the file of that path if it exists, else the classpath resource of that name.
	 */
	public static InputStream open(String resource) throws IOException {
		if (new File(resource).isFile()) {
			return new FileInputStream(resource);
		}
		InputStream in = QMSProjectResources.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new FileNotFoundException(resource);
		}
		return in;
	}
}
