package org.brinorel.qms.topic;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.datamodel.Question;

/**
 * A measure of a topic: its id (name), text, the questions it reads and its last result.
 */
public interface Rule extends EObject {

	/** The measure id. */
	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	/** The indicator computed by the last measure run. */
	String getMeasure();

	void setMeasure(String value);

	Object getMeasureValue();

	void setMeasureValue(Object value);

	/** The questions the measure reads (not containment). */
	EList<Question> getItem();
}
