package com.sap.mobile.lib.sdmparser;

/**
 * Parsed OpenSearch description of a collection.
 */
@Deprecated
public interface ISDMODataOpenSearchDescription extends ISDMParserDocument {
}
