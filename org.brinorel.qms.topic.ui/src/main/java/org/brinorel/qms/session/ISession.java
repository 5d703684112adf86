package org.brinorel.qms.session;

/**
 * The attributes of one perspective.
 */
public interface ISession {

	/** The attribute's value, or null. */
	Object getAttribute(String name);

	void setAttribute(String name, Object value);
}
