/*
 * Holds one immutable pair of a lookup code and its description, as CodesDAO builds it from one
 * database row.
 */
package org.brinorel.qms.lookup.data.objects;

/**
 * One entry of a lookup code table.
 */
public class Code {

	private final String code;
	private final String description;

	public Code(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
