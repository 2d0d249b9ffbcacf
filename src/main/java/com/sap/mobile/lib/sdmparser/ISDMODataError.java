package com.sap.mobile.lib.sdmparser;

/**
 * Parsed OData error document.
 */
@Deprecated
public interface ISDMODataError extends ISDMParserDocument {
}
