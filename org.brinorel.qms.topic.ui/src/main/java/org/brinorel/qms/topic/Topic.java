package org.brinorel.qms.topic;

import org.eclipse.emf.common.util.EList;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Model;

/**
 * A questionnaire: categories of questions and measure rules.
 */
public interface Topic extends Model {

	String getVersion();

	void setVersion(String value);

	/** The categories (containment). */
	EList<Category> getCategory();

	/** The measure rules (containment). */
	EList<Rule> getRule();
}
