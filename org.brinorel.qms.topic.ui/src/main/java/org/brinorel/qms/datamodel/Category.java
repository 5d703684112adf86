package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A category of a topic: a named group of questions (the eContainer of its questions).
 */
public interface Category extends EObject {

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	/** The category's questions (containment). */
	EList<Question> getQuestion();
}
