package org.brinorel.qms.datamodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The root object of a module (e.g. a topic).
 */
public interface Model extends EObject {

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);
}
