package com.sap.mobile.lib.sdmparser;

/**
 * Parsed icon of a collection or entry.
 */
@Deprecated
public interface ISDMODataIcon extends ISDMParserDocument {
}
