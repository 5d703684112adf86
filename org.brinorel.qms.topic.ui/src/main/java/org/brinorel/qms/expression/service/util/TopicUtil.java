package org.brinorel.qms.expression.service.util;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.topic.util.DataModelUtil;

/**
 * Moves topic answers into the rule context.
 */
public final class TopicUtil {

	private TopicUtil() { }

	/** Puts each question's current answer into the context's INPUT map; other entries stay. */
	public static void mapContextDataFromTopic(Context ctx, Model model) {
		for (Question q : DataModelUtil.getQuestions(model, true)) {
			ctx.assign(Context.Type.INPUT, q.getName(), getAnswer(q));
		}
	}

	/** The selected answers' codes (names, e.g. "B|NA" when not assessed); free text: its text. */
	public static List<String> getAnswer(Question q) {
		boolean coded = !q.getAnswer().isEmpty() || (q.getLookup() != null && !q.getLookup().isEmpty());
		List<String> values = new ArrayList<String>();
		for (Answer a : q.getSelected()) {
			values.add(coded ? a.getName() : a.getDescription());
		}
		return values;
	}
}
