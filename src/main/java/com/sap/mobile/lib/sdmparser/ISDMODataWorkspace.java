package com.sap.mobile.lib.sdmparser;

/**
 * Parsed workspace element of a service document.
 */
@Deprecated
public interface ISDMODataWorkspace extends ISDMParserDocument {
}
