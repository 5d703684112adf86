package org.brinorel.qms.lookup.dataaccess;

/**
 * Creates the data access objects of the lookup tables.
 */
public class DataLookupObjectFactory {

	private DataLookupObjectFactory() {
	}

	/** The codes of one lookup type. */
	public static CodesDAO getCodesDAO(String lookupType) {
		return new CodesDAO(lookupType);
	}
}
