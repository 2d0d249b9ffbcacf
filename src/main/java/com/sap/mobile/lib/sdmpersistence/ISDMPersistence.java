/*
 * Contract for a store addressed by string keys that saves, loads and removes data as input
 * streams, raw byte arrays, ISDMPersistable objects or the contents of an ISDMCache. The cache
 * operations come in two forms, with and without a delimiter string. clear takes no key, and
 * setEncryptionKey takes key bytes and a cipher transformation name. Every operation except clear
 * and isDataPersisted reports failure through the checked SDMPersistenceException.
 */
package com.sap.mobile.lib.sdmpersistence;

import com.sap.mobile.lib.sdmcache.ISDMCache;

import java.io.InputStream;

@Deprecated
public interface ISDMPersistence {

    void clear();

    boolean isDataPersisted(String strKey);

    InputStream loadDataStream(String strKey) throws SDMPersistenceException;

    <T extends ISDMPersistable> boolean loadObject(String strKey, T object) throws SDMPersistenceException;

    byte[] loadRawData(String strKey) throws SDMPersistenceException;

    boolean loadSDMCache(ISDMCache cache) throws SDMPersistenceException;

    boolean loadSDMCache(String strDelimiter, ISDMCache cache) throws SDMPersistenceException;

    boolean removeData(String strKey) throws SDMPersistenceException;

    boolean removeSDMCache() throws SDMPersistenceException;

    boolean removeSDMCache(String strDelimiter) throws SDMPersistenceException;

    /**
     * The key arrives as raw bytes together with the transformation name the cipher is to use.
     */
    void setEncryptionKey(byte[] key, String strTransformationType) throws SDMPersistenceException;

    void storeDataStream(String strKey, InputStream dataInput) throws SDMPersistenceException;

    void storeObject(String strKey, ISDMPersistable object) throws SDMPersistenceException;

    void storeRawData(String strKey, byte[] data) throws SDMPersistenceException;

    void storeSDMCache(ISDMCache cache) throws SDMPersistenceException;

    void storeSDMCache(String strDelimiter, ISDMCache cache) throws SDMPersistenceException;
}
