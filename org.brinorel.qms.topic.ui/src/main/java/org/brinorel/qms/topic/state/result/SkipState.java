package org.brinorel.qms.topic.state.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;

/**
 * The enabled and disabled questions (by code) after skip logic, with the default answers the skips gave.
 * A question it does not list counts as enabled.
 */
public class SkipState implements Cloneable {

	private LinkedHashSet<String> enabled = new LinkedHashSet<String>();
	private LinkedHashSet<String> disabled = new LinkedHashSet<String>();
	private Map<String, List<String>> defaultAnswers = new HashMap<String, List<String>>();

	public SkipState() { }

	/** The state held by the questions' enable flags. */
	public SkipState(Question[] questions) {
		for (Question q : questions) {
			set(q.getName(), Decision.TRUE.equals(q.getEnable()));
		}
	}

	public Collection<String> getEnabledQuestions() {
		return enabled;
	}

	public Collection<String> getDisabledQuestions() {
		return disabled;
	}

	/** The listed questions, enabled ones first. */
	public List<String> getAllQuestions() {
		List<String> all = new ArrayList<String>(enabled);
		all.addAll(disabled);
		return all;
	}

	public boolean isEnabled(String question) {
		return !disabled.contains(question);
	}

	/** The default answers of the question, or null. */
	public List<String> getDefaultAnswers(String question) {
		return defaultAnswers.get(question);
	}

	/** Enables or disables the question. */
	protected void set(String question, boolean enable) {
		(enable ? disabled : enabled).remove(question);
		(enable ? enabled : disabled).add(question);
	}

	protected void setDefaultAnswers(String question, List<String> answers) {
		defaultAnswers.put(question, answers);
	}

	/** Applies the changes of the delta to this state. */
	public void plus(SkipState delta) {
		delta.enabled.forEach(q -> set(q, true));
		delta.disabled.forEach(q -> set(q, false));
		defaultAnswers.putAll(delta.defaultAnswers);
	}

	/** The changes that turn the other state into this one; newly enabled questions keep their defaults. */
	public SkipStateDelta minus(SkipState other) {
		SkipStateDelta delta = new SkipStateDelta();
		for (String q : enabled) {
			if (!other.isEnabled(q)) {
				delta.set(q, true);
				if (defaultAnswers.containsKey(q)) delta.setDefaultAnswers(q, defaultAnswers.get(q));
			}
		}
		for (String q : disabled) {
			if (other.isEnabled(q)) delta.set(q, false);
		}
		return delta;
	}

	/** The number of listed questions. */
	public int size() {
		return enabled.size() + disabled.size();
	}

	@Override
	@SuppressWarnings("unchecked")
	public SkipState clone() {
		try {
			SkipState copy = (SkipState) super.clone();
			copy.enabled = (LinkedHashSet<String>) enabled.clone();
			copy.disabled = (LinkedHashSet<String>) disabled.clone();
			copy.defaultAnswers = new HashMap<String, List<String>>(defaultAnswers);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
