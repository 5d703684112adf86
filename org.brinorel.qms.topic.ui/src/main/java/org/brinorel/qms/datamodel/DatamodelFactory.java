/*
 * Declares one creation method for each model object; eINSTANCE is the single shared factory,
 * backed by the plain implementation classes.
 */
package org.brinorel.qms.datamodel;

import org.brinorel.qms.datamodel.impl.DatamodelFactoryImpl;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;

/**
 * Creates the objects of the data model.
 */
public interface DatamodelFactory {

	DatamodelFactory eINSTANCE = new DatamodelFactoryImpl();

	Topic createTopic();

	Category createCategory();

	Question createQuestion();

	Answer createAnswer();

	Row createRow();

	Rule createRule();
}
