package com.sap.mobile.lib.sdmparser;

/**
 * Parsed Parameter element of a function import.
 */
@Deprecated
public interface ISDMODataParameter extends ISDMParserDocument {

	String getName();

	/**
	 * Direction of the parameter as written in the metadata, such as In.
	 */
	String getMode();
}
