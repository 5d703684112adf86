/*
 * A category that owns its questions in a containment list, so each added question gets this
 * category as its eContainer.
 */
package org.brinorel.qms.datamodel.impl;

import org.eclipse.emf.common.util.EList;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Question;

/**
 * A category holding its questions.
 */
public class CategoryImpl extends NamedElementImpl implements Category {

	private final EList<Question> question = containment(Question.class);

	public EList<Question> getQuestion() {
		return question;
	}
}
