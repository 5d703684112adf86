package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A yes/no flag of a question (enable, required).
 */
public enum Decision implements Enumerator {
	TRUE, FALSE;

	public int getValue() {
		return ordinal();
	}

	public String getName() {
		return name();
	}

	public String getLiteral() {
		return name();
	}
}
