package org.brinorel.qms.topic.util;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Helpers over the data model.
 */
public class DataModelUtil {

	/**
	 * @return the top-level questions of the topic's categories, in order (none for a model that is not a Topic)
	 */
	public static List<Question> getQuestions(Model model) {
		return getQuestions(model, false);
	}

	/**
	 * @param withGridQuestions true: each question is followed by the grid sub-questions under its answers
	 * @return the questions of the topic's categories, in order (none for a model that is not a Topic)
	 */
	public static List<Question> getQuestions(Model model, boolean withGridQuestions) {
		List<Question> result = new ArrayList<Question>();
		if (model instanceof Topic) {
			for (Category category : ((Topic) model).getCategory()) {
				add(result, category.getQuestion(), withGridQuestions);
			}
		}
		return result;
	}

	private static void add(List<Question> result, List<Question> questions, boolean withGridQuestions) {
		for (Question q : questions) {
			result.add(q);
			if (withGridQuestions) {
				for (Answer a : q.getAnswer()) {
					add(result, a.getQuestion(), true);
				}
			}
		}
	}

	/**
	 * @return the categories to show: the topic's categories, hiding those without questions
	 */
	public static List<Category> hideCategories(Topic topic) {
		List<Category> result = new ArrayList<Category>();
		for (Category category : topic.getCategory()) {
			if (!category.getQuestion().isEmpty()) {
				result.add(category);
			}
		}
		return result;
	}

	/**
	 * @return the questions to show as fields of the category: its top-level questions (disabled ones too; grid
	 *         sub-questions are shown by their grid)
	 */
	public static List<Question> hideQuestions(Category category) {
		return new ArrayList<Question>(category.getQuestion());
	}

	/**
	 * @return the first answer whose description (the displayed text) or else whose code equals value, or null
	 */
	public static Answer getAnswer(List<Answer> answers, String value) {
		for (Answer a : answers) {
			if (value != null && value.equals(a.getDescription())) {
				return a;
			}
		}
		for (Answer a : answers) {
			if (value != null && value.equals(a.getName())) {
				return a;
			}
		}
		return null;
	}

	/** True when the setting UserViewOnly is true: every field is read-only. */
	public static boolean isUserViewOnly() {
		return Boolean.parseBoolean(PropertiesUtil.getProperty("UserViewOnly", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** True when the setting UserTempViewOnly is true: every field is read-only for this run. */
	public static boolean isUserTempViewOnly() {
		return Boolean.parseBoolean(PropertiesUtil.getProperty("UserTempViewOnly", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Prints the stack trace of the error to the standard error stream. */
	public static void printStackTrace(Throwable e) {
		e.printStackTrace();
	}
}
