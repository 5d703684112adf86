/*
 * A named rule holding a measure string, its last value of any type, and the questions it refers
 * to.
 */
package org.brinorel.qms.datamodel.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EObjectEList;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.Rule;

/**
 * A measure rule with its result.
 */
public class RuleImpl extends NamedElementImpl implements Rule {

	/**
	 * Feature id -1 makes this a reference list, so adding a question here leaves it inside its
	 * category.
	 */
	private final EList<Question> item = new EObjectEList<Question>(Question.class, this, -1);
	private String measure;
	private Object measureValue;

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String value) {
		measure = value;
	}

	public Object getMeasureValue() {
		return measureValue;
	}

	public void setMeasureValue(Object value) {
		measureValue = value;
	}

	public EList<Question> getItem() {
		return item;
	}
}
