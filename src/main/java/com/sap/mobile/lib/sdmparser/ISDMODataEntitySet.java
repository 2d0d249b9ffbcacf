package com.sap.mobile.lib.sdmparser;

/**
 * Parsed EntitySet element with the SAP flags that tell which operations it allows.
 */
@Deprecated
public interface ISDMODataEntitySet extends ISDMParserDocument {

	/**
	 * Each flag tells whether the service allows that operation on the set.
	 */
	boolean isSearchable();

	boolean isDeletable();

	boolean isUpdatable();

	boolean isCreatable();
}
