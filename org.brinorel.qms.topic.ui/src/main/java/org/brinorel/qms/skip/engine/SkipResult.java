package org.brinorel.qms.skip.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.engine.data.Result;

/**
 * What the skip rules of one question decided: the questions to enable and disable, and default answers.
 */
public class SkipResult extends Result {

	private final List<String> enabled = new ArrayList<String>();
	private final List<String> disabled = new ArrayList<String>();
	private final Map<String, List<String>> defaultAnswers = new HashMap<String, List<String>>();

	public List<String> getEnabled() {
		return enabled;
	}

	public List<String> getDisabled() {
		return disabled;
	}

	/** question code -> default answers. */
	public Map<String, List<String>> getDefaultAnswers() {
		return defaultAnswers;
	}
}
