package com.sap.mobile.lib.sdmparser;

/**
 * Parsed collection element of a service document workspace.
 */
@Deprecated
public interface ISDMODataCollection extends ISDMParserDocument {
}
