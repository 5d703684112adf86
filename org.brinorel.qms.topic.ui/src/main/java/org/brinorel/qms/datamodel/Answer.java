package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A possible answer of a question: a code (name) and its text (description). The answer of a free-text
 * question is a selected Answer whose description is the text.
 */
public interface Answer extends EObject {

	/** The answer code. */
	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	boolean isSelected();

	void setSelected(boolean value);

	boolean isNotAssessed();

	void setNotAssessed(boolean value);

	/** The grid sub-questions under this answer (containment). */
	EList<Question> getQuestion();
}
