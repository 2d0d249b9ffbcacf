package com.sap.mobile.lib.sdmcache;

/**
 * A cache that an ISDMPersistence stores, loads and removes as a whole.
 */
@Deprecated
public interface ISDMCache {
}
