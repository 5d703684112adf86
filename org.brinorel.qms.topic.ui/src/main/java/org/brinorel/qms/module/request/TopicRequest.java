package org.brinorel.qms.module.request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brinorel.qms.util.PropertiesUtil;

/**
 * The request to record the sample topic for one resident, built from the settings request.id,
 * request.resident and request.assessment ("key=value;key=value"). Requests with equal ids are equal.
 */
public class TopicRequest implements IModuleRequest {

	private final String id = PropertiesUtil.getProperty("request.id", "R0001"); //$NON-NLS-1$ //$NON-NLS-2$
	private final Map<String, String> residentDetails = pairs(PropertiesUtil.getProperty("request.resident", "")); //$NON-NLS-1$ //$NON-NLS-2$
	private final Map<String, String> assessmentDetermination = pairs(
			PropertiesUtil.getProperty("request.assessment", "")); //$NON-NLS-1$ //$NON-NLS-2$

	public String getId() {
		return id;
	}

	/** The resident's details, label to value, in display order. */
	public Map<String, String> getResidentDetails() {
		return residentDetails;
	}

	/** The assessment-determination values, question code to value (e.g. A0310F to 01). */
	public Map<String, String> getAssessmentDetermination() {
		return assessmentDetermination;
	}

	private static Map<String, String> pairs(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : text.split(";")) { //$NON-NLS-1$
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return map;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TopicRequest && id.equals(((TopicRequest) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
