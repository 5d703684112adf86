/*
 * Creates each model object with a plain constructor and registers it nowhere; the objects start
 * with their field defaults, such as a new question being enabled, not required and shown as TEXT.
 */
package org.brinorel.qms.datamodel.impl;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;

/**
 * Creates the implementation objects.
 */
public class DatamodelFactoryImpl implements DatamodelFactory {

	public Topic createTopic() {
		return new TopicImpl();
	}

	public Category createCategory() {
		return new CategoryImpl();
	}

	public Question createQuestion() {
		return new QuestionImpl();
	}

	public Answer createAnswer() {
		return new AnswerImpl();
	}

	public Row createRow() {
		return new RowImpl();
	}

	public Rule createRule() {
		return new RuleImpl();
	}
}
