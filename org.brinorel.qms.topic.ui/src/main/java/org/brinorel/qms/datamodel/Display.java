package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kind of field a question is shown with. {@link #getValue()} is the constant's position.
 */
public enum Display implements Enumerator {
	TEXT, TEXTAREA, COMBO, RADIO, LIST, CHECKBOX, CHECKBOX_2STATE, CHECKBOX_OSTATE, DATE, DATE_ONLY, DATE_NA,
	DATE_ONGOING, DATE_SKIPPED, DATETIME, TIME, BIRTH, SSN, PHONE, CALCULATED, GRID;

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
