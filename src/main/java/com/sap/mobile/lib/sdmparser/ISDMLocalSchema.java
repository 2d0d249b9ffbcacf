package com.sap.mobile.lib.sdmparser;

/**
 * Marker for a schema built locally, not parsed from metadata.
 */
@Deprecated
public interface ISDMLocalSchema {
}
