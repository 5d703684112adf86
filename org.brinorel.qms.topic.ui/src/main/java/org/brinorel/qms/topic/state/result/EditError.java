package org.brinorel.qms.topic.state.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;

/**
 * The edit results of questions, by question code.
 */
public class EditError {

	private final Map<String, EditResult> results = new LinkedHashMap<String, EditResult>();

	public void add(String question, EditResult result) {
		results.put(question, result);
	}

	/** The result of the question, or null. */
	public EditResult getEditResult(String question) {
		return results.get(question);
	}

	public Collection<String> getQuestions() {
		return new ArrayList<String>(results.keySet());
	}

	/** The highest severity of the question's messages; -1 when it has none. */
	public int getSeverityFor(String question) {
		int severity = -1;
		EditResult result = results.get(question);
		if (result != null) {
			for (ValidationError e : result.getData()) severity = Math.max(severity, e.getSeverity());
		}
		return severity;
	}

	/** The question's messages, one "[code]:message" a line. */
	public String getMessagesFor(String question) {
		StringJoiner text = new StringJoiner("\n");
		EditResult result = results.get(question);
		if (result != null) {
			for (ValidationError e : result.getData()) text.add("[" + e.getCode() + "]:" + e.getMessage());
		}
		return text.toString();
	}
}
