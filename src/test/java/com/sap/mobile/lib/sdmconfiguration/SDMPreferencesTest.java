/*
 * Checks SDMPreferences against an Android application context: typed reads with built-in
 * defaults, typed writes, one change listener, reset, removal, and the pass-through of the log
 * level to the logger. The second test feeds values the preferences refuse and expects each
 * SDMPreferencesException to carry a specific error code. JUnit creates a new instance of the
 * class for each test method, so each test builds its own SDMLogger and SDMPreferences in the
 * fields.
 */
package com.sap.mobile.lib.sdmconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.supportability.SDMLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferencesTest {

    /**
     * Kept as a field so the test can see the log level that SDMPreferences pushes into the logger
     * it was given.
     */
    private final SDMLogger logger = new SDMLogger();
    private final SDMPreferences prefs = new SDMPreferences(RuntimeEnvironment.getApplication(), logger);

    @Test
    public void typedValuesDefaultsAndListeners() throws Exception {
        // These values come back without any earlier set call, so they are built-in defaults. An
        // unknown key gives null rather than an exception.
        assertEquals(Integer.valueOf(1080), prefs.getIntPreference("SDM_CONNECTIVITY_HTTP_PORT"));
        assertEquals("AES", prefs.getStringPreference("SDM_PERSISTENCE_CIPHER_TRANSFORMATION"));
        assertEquals(Boolean.TRUE, prefs.getBooleanPreference("SDM_PERSISTENCE_SECUREMODE"));
        assertNull(prefs.getStringPreference("NOT_SET"));

        final List<Object> seen = new ArrayList<Object>();
        // The listener is tied to the port key only; the check below expects one entry, so the
        // later writes to L, F, B and S must not reach it.
        prefs.registerPreferenceChangeListener("SDM_CONNECTIVITY_HTTP_PORT", (key, value) -> seen.add(key + "=" + value));
        prefs.setIntPreference("SDM_CONNECTIVITY_HTTP_PORT", 8080);
        // 1L << 40 is 1099511627776, far above Integer.MAX_VALUE, so a long stored through an int
        // would not read back equal.
        prefs.setLongPreference("L", 1L << 40);
        prefs.setFloatPreference("F", 1.5f);
        prefs.setBooleanPreference("B", true);
        prefs.setStringPreference("S", "text");
        assertEquals(Integer.valueOf(8080), prefs.getIntPreference("SDM_CONNECTIVITY_HTTP_PORT"));
        assertEquals(Long.valueOf(1L << 40), prefs.getLongPreference("L"));
        assertEquals(Float.valueOf(1.5f), prefs.getFloatPreference("F"));
        assertEquals(Boolean.TRUE, prefs.getBooleanPreference("B"));
        assertEquals("text", prefs.getStringPreference("S"));
        assertEquals("[SDM_CONNECTIVITY_HTTP_PORT=8080]", seen.toString());

        // Reset brings back the built-in default (8080 becomes 1080 again), while removal of a key
        // with no default leaves nothing behind.
        prefs.resetPreference("SDM_CONNECTIVITY_HTTP_PORT");
        assertEquals(Integer.valueOf(1080), prefs.getIntPreference("SDM_CONNECTIVITY_HTTP_PORT"));
        prefs.removePreference("S");
        assertFalse(prefs.containsPreference("S"));

        // Writing this key also changes the level of the logger passed to the constructor.
        prefs.setIntPreference("SDM_LOG_LEVEL", 3);
        assertEquals(3, logger.getLogLevel());
    }

    @Test
    public void rejectsInvalidValuesWithTheirCodes() throws Exception {
        // Each lambda must throw, and with this exact code: an out-of-range log level, a string
        // written to an int key, out-of-range cache, buffer and timeout values, a rejected folder
        // path, removal of a default key, removal of a missing key, and an int read of a string
        // key.
        expectCode(252023, () -> prefs.setIntPreference("SDM_LOG_LEVEL", 9));
        expectCode(252024, () -> prefs.setStringPreference("SDM_LOG_LEVEL", "3"));
        expectCode(252010, () -> prefs.setIntPreference("SDM_CACHE_CAPACITY", 1001));
        expectCode(252014, () -> prefs.setIntPreference("SDM_PERSISTENCE_BYTE_BUFFER_SIZE", 100));
        expectCode(252017, () -> prefs.setIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT", -1));
        expectCode(252022, () -> prefs.setStringPreference("SDM_PARSER_FOLDER_PATH", "/tmp"));
        expectCode(252027, () -> prefs.removePreference("SDM_LOG_LEVEL"));
        expectCode(252028, () -> prefs.removePreference("NOT_SET"));
        expectCode(252003, () -> prefs.getIntPreference("SDM_PERSISTENCE_CIPHER_TRANSFORMATION"));
        // a rejected value is not stored
        assertEquals(Integer.valueOf(6), prefs.getIntPreference("SDM_LOG_LEVEL"));
        // 250 is the built-in capacity, still in place after 1001 was refused.
        assertEquals(Integer.valueOf(250), prefs.getIntPreference("SDM_CACHE_CAPACITY"));
    }

    /**
     * Lets the lambdas above throw the checked SDMPreferencesException.
     */
    private interface Setter {
        void run() throws SDMPreferencesException;
    }

    /**
     * fail throws an AssertionError, which the catch below does not take, so a call that returns
     * normally fails the test.
     */
    private static void expectCode(int code, Setter setter) {
        try {
            setter.run();
            fail("expected " + code);
        } catch (SDMPreferencesException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
