/*
 * Checks Preferences inside a Robolectric application. Typed getters return defaults until a value
 * is set. Rejected setters throw PreferencesException with a numbered code and keep the old value.
 * Change listeners hear only their own key. Each test builds a fresh Preferences around a new
 * Logger, so the log level that Preferences applies can be read back from that Logger.
 */
package com.sap.mobile.lib.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.supportability.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// A plain Application: the app's start writes its own connectivity preferences.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    Logger logger;
    Preferences preferences;

    @Before
    public void setUp() {
        logger = new Logger();
        // The logger is passed in so the tests can read the level that Preferences sets on it.
        preferences = new Preferences(RuntimeEnvironment.getApplication(), logger);
    }

    /**
     * Only the numeric code is compared, so a rejection with another code fails the test.
     */
    static void assertCode(int code, PreferencesException e) {
        assertEquals(code, e.getErrorCode());
    }

    @Test
    public void typedValuesFallBackToDefaultsUntilSetAndAfterReset() throws Exception {
        // Keys never set answer with defaults: 1080, true, a path ending in /Parser, and null for
        // DRIVER_NAME. The logger starts at level 6.
        assertEquals(Integer.valueOf(1080), preferences.getIntPreference("CONNECTIVITY_HTTP_PORT"));
        assertEquals(Boolean.TRUE, preferences.getBooleanPreference("PERSISTENCE_SECUREMODE"));
        assertTrue(preferences.getStringPreference("PARSER_FOLDER_PATH").endsWith("/Parser"));
        assertNull(preferences.getStringPreference("DRIVER_NAME"));
        assertEquals(6, logger.getLogLevel());

        preferences.setIntPreference("CACHE_CAPACITY", 100);
        preferences.setStringPreference("DRIVER_NAME", "Ann");
        preferences.setLongPreference("LAST_SYNC", 42L);
        preferences.setFloatPreference("RATIO", 0.5f);
        assertEquals(Integer.valueOf(100), preferences.getIntPreference("CACHE_CAPACITY"));
        assertEquals("Ann", preferences.getStringPreference("DRIVER_NAME"));
        assertEquals(Long.valueOf(42L), preferences.getLongPreference("LAST_SYNC"));
        assertEquals(Float.valueOf(0.5f), preferences.getFloatPreference("RATIO"));

        // resetPreference goes back to the default 250, not to the earlier value. removePreference
        // deletes the key outright.
        preferences.resetPreference("CACHE_CAPACITY");
        assertEquals(Integer.valueOf(250), preferences.getIntPreference("CACHE_CAPACITY"));
        preferences.removePreference("DRIVER_NAME");
        assertFalse(preferences.containsPreference("DRIVER_NAME"));
    }

    @Test
    public void invalidValuesAreRejectedAndNotStored() throws Exception {
        try {
            // 5000 is refused, and the read that follows shows the default 250 still stored.
            preferences.setIntPreference("CACHE_CAPACITY", 5000);
            fail();
        } catch (PreferencesException e) {
            assertCode(252010, e);
        }
        assertEquals(Integer.valueOf(250), preferences.getIntPreference("CACHE_CAPACITY"));
        try {
            preferences.setIntPreference("LOG_LEVEL", 9);
            fail();
        } catch (PreferencesException e) {
            assertCode(252023, e);
        }
        try {
            preferences.setStringPreference("PARSER_FOLDER_PATH", "/tmp");
            fail();
        } catch (PreferencesException e) {
            assertCode(252022, e);
        }
        try {
            // Reading this key as an int is refused with its own code.
            preferences.getIntPreference("CACHE_SEARCH_ATTRIBUTE_XMLNS");
            fail();
        } catch (PreferencesException e) {
            assertCode(252003, e);
        }
        try {
            // Unlike DRIVER_NAME in the first test, CACHE_CAPACITY cannot be removed.
            preferences.removePreference("CACHE_CAPACITY");
            fail();
        } catch (PreferencesException e) {
            assertCode(252027, e);
        }
    }

    @Test
    public void listenersHearTheirKeyUntilUnregistered() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        IPreferenceChangeListener listener = new IPreferenceChangeListener() {
            @Override
            public void onPreferenceChanged(String key, Object value) {
                heard.add(key + "=" + value);
            }
        };
        // The listener is registered for LOG_LEVEL only, so the CACHE_CAPACITY change is not
        // heard. After unregistering, the set to 4 is not heard either, which leaves exactly one
        // entry.
        preferences.registerPreferenceChangeListener("LOG_LEVEL", listener);
        preferences.setIntPreference("LOG_LEVEL", 3);
        preferences.setIntPreference("CACHE_CAPACITY", 10);
        // Setting LOG_LEVEL also changes the level of the Logger handed to Preferences.
        assertEquals(3, logger.getLogLevel());
        preferences.unRegisterPreferenceChangeListener("LOG_LEVEL", listener);
        preferences.setIntPreference("LOG_LEVEL", 4);
        assertEquals("[LOG_LEVEL=3]", heard.toString());
    }
}
