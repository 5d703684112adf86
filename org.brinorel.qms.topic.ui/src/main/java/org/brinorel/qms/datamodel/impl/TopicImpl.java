/*
 * The root of a topic: it owns its categories and rules and carries a version string.
 */
package org.brinorel.qms.datamodel.impl;

import org.eclipse.emf.common.util.EList;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;

/**
 * A topic holding its categories and rules.
 */
public class TopicImpl extends NamedElementImpl implements Topic {

	/**
	 * Categories take containment id 0 and rules id 1 from this declaration order, and
	 * eInverseRemove relies on those ids.
	 */
	private final EList<Category> category = containment(Category.class);
	private final EList<Rule> rule = containment(Rule.class);
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		version = value;
	}

	public EList<Category> getCategory() {
		return category;
	}

	public EList<Rule> getRule() {
		return rule;
	}
}
