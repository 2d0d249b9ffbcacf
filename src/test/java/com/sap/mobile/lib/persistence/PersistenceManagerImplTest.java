/*
 * Takes one delta-link row, keyed by a service URL, through create, read, update and delete with
 * PersistenceManagerImpl. After the update and the delete, Cache must read the same state back. A
 * second test nulls the static encryption key and expects both the persistence layer and the cache
 * to throw.
 */
package com.sap.mobile.lib.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sap.mobile.lib.cache.Cache;
import com.sap.mobile.lib.cache.CacheException;
import com.sap.mobile.lib.persistence.dao.model.DeltaLinkSchema;
import com.sap.mobile.lib.supportability.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows through the SQLCipher stand-in, and the delta link read through Cache. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceManagerImplTest {
    private static final String URL = "http://127.0.0.1:8000/odata/EPOD_SRV/ShipmentSet";

    @Test
    public void createReadUpdateDeleteAndDeltaLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = new Logger();
        // Resets the shared static key, which the other test sets to null, before the manager and
        // cache are built.
        EncryptionKeyManager.resetEncryptionKey(context);
        PersistenceManagerImpl persistence = new PersistenceManagerImpl(context, logger);
        Cache cache = new Cache(context, logger);
        cache.initializeCache();

        persistence.persistEntry(new DeltaLinkSchema(URL, URL + "?!deltatoken='1'"));
        // An entry with a null link serves as the lookup; the first row returned carries the
        // stored link.
        DeltaLinkSchema row = (DeltaLinkSchema) persistence.getEntry(new DeltaLinkSchema(URL, null), null).get(0);
        assertEquals(URL + "?!deltatoken='1'", row.getDeltaLink());

        persistence.updateEntry(new DeltaLinkSchema(URL, URL + "?!deltatoken='2'"));
        assertEquals(URL + "?!deltatoken='2'", cache.getDeltaLink(URL));

        persistence.deleteEntry(new DeltaLinkSchema(URL, null));
        // After the delete, getEntry gives null rather than an empty list, and the cache finds no
        // link for the URL.
        assertNull(persistence.getEntry(new DeltaLinkSchema(URL, null), null));
        assertNull(cache.getDeltaLink(URL));
    }

    @Test
    public void withoutKeyEveryCallFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = new Logger();
        // Set directly on the static field, so it stays null until something resets it.
        EncryptionKeyManager.encryptionKey = null;
        try {
            new PersistenceManagerImpl(context, logger).persistEntry(new DeltaLinkSchema(URL, URL));
            fail();
        } catch (PersistenceException expected) {
        }
        Cache cache = new Cache(context, logger);
        cache.initializeCache();
        try {
            cache.getDeltaLink(URL);
            fail();
        } catch (CacheException expected) {
        }
    }
}
