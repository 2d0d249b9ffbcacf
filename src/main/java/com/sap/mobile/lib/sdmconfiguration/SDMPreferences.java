/*
 * Holds typed settings for connectivity, persistence, cache and logging. Each value is read from
 * the app's default SharedPreferences, with a fallback to a built-in default table that is filled
 * during construction. The typed getters pass the table's default into the matching
 * SharedPreferences getter. The setters run checkPreference before committing, so the known keys
 * are type- and range-checked before they are stored. The object also registers itself as a
 * SharedPreferences listener: on a change it re-reads the value through confirmPreference, which
 * resets an invalid value to its default, and passes the result to the
 * ISDMPreferenceChangeListener instances registered for that key. The logLevel field acts as the
 * logging threshold for most methods and changes whenever SDM_LOG_LEVEL passes the check.
 */
package com.sap.mobile.lib.sdmconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sap.mobile.lib.parser.Constants;
import com.sap.mobile.lib.supportability.ISDMLogger;

import java.io.File;
import java.security.Security;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Standard Device Management Preferences.
 * 
 * This class provides basic preferences needed for connectivity, persistence
 * and cache. Values are stored in the default {@link SharedPreferences}; a set
 * of built-in default values is used for keys that have not been set there.
 * 
 * Preferences with default values:
 * <ul>
 * <li>SDM_CONNECTIVITY_CONNECTION_TIMEOUT (int) = 20000;</li>
 * <li>SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT (int) = 20000;</li>
 * <li>SDM_CONNECTIVITY_HTTP_PORT (int) = 1080;</li>
 * <li>SDM_CONNECTIVITY_HTTPS_PORT (int) = 443;</li>
 * <li>SAP_APPLICATIONID_HEADER_VALUE = "APP.1.0.0.0";</li>
 * <li>SDM_CONNECTIVITY_PROXY_HOST = "";</li>
 * <li>SDM_CONNECTIVITY_PROXY_PORT (int) = 0;</li>
 * <li>SDM_CONNECTIVITY_HANDLER_CLASS_NAME =
 * "com.sybase.mobile.lib.client.IMOConnectionHandler";</li>
 * <li>SDM_PARSER_FOLDER_PATH = getFilesDir().getAbsolutePath() +
 * File.pathSeparator + "SDMParser";</li>
 * <li>SDM_PERSISTENCE_FOLDER_PATH = getCacheDir().getAbsolutePath() +
 * File.pathSeparator + "SDMPersistence";</li>
 * <li>SDM_PERSISTENCE_SECUREMODE (boolean) = true;</li>
 * <li>SDM_PERSISTENCE_BYTE_BUFFER_SIZE (int) = 16 * 1024;</li>
 * <li>SDM_PERSISTENCE_CIPHER_TRANSFORMATION = "AES";</li>
 * <li>SDM_CACHE_CAPACITY (int) = 250;</li>
 * <li>SDM_CACHE_MAX_SEARCH_RESULTS (int) = 25;</li>
 * <li>SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS =
 * "http://www.sap.com/Protocols/SAPData";</li>
 * <li>SDM_CACHE_PARSER_SEARCH_ATTRIBUTE = "searchable";</li>
 * <li>SDM_LOG_LEVEL (int) = 6;</li>
 * <li>SAPPASSPORT_ENABLED (boolean) = false;</li>
 * <li>BUSINESSTRANSACTION_ENABLED (boolean) = false;</li>
 * </ul>
 * 
 */
@Deprecated
public class SDMPreferences implements OnSharedPreferenceChangeListener, ISDMPreferences, Constants {

    /**
     * Tag passed as the first argument of every logger call in this class, so all of its messages
     * can be filtered together.
     */
    protected static final String SDMPREFERENCES = "SDMPreferences";

    /**
     * Subfolder names that fillDefaults appends to the app's cache and files directories to build
     * the default persistence and parser folder paths.
     */
    private static final String DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME = "SDMPersistence";
    private static final String DEFAULT_PARSER_STRING_SUBFOLDER_NAME = "SDMParser";

    /**
     * Holds only values that were explicitly stored. A key absent here falls back to
     * defaultPreferences in every typed getter.
     */
    private final SharedPreferences sharedPreferences;

    /**
     * Listener sets per preference key. A set is created on the first registration for its key and
     * stays in the table after its last listener is removed. Only keys present here lead to
     * validation and notification in onSharedPreferenceChanged.
     */
    protected Hashtable<String, Set<ISDMPreferenceChangeListener>> preferenceChangeListeners = new Hashtable<String, Set<ISDMPreferenceChangeListener>>();

    /**
     * Filled once by fillDefaults. A key in this table counts as present for containsPreference
     * and cannot be removed by removePreference. The boxed type of its value decides which typed
     * getter can read the key without a cast failure.
     */
    protected Hashtable<String, Object> defaultPreferences = new Hashtable<String, Object>();

    protected ISDMLogger logger;

    /**
     * Threshold compared with android.util.Log constants before most log calls: a message of level
     * L is written only when logLevel <= L. The starting value 6 equals Log.ERROR, so until
     * SDM_LOG_LEVEL is read only error messages pass.
     */
    protected int logLevel = 6;

    /**
     * Creates {@link SDMPreferences} instance.
     * 
     * Default preferences are set and stored in a {@link Hashtable} of default
     * preferences.
     * 
     * If a preference has a default value and is also set in
     * {@link SharedPreferences}, the one provided from
     * {@link SharedPreferences} is used.
     * 
     * @param context
     *            Context used to get folder paths
     * @param logger
     *            Logging subsystem. Not <code>null</code>.
     */
    public SDMPreferences(final Context context, final ISDMLogger logger) {

        // The logger is checked first because fillDefaults and every later step log through it.
        if (logger == null) {
            throw new IllegalArgumentException("Argumnet 'logger' must not be null.");
        }

        if (context == null) {
            throw new IllegalArgumentException("Argument 'context' must not be null.");
        }

        this.logger = logger;

        // Defaults must be filled before the log level is read. With SDM_LOG_LEVEL unset,
        // getIntPreference falls back to the table value 6; without the table it would find
        // neither a stored value nor a default and return null.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        fillDefaults(context);

        // If SDM_LOG_LEVEL is stored as another type, getIntPreference throws, and the empty catch
        // keeps the field's starting value of 6. The value read here skips the 1 to 8 range check
        // that checkPreference applies.
        try {
            logLevel = getIntPreference("SDM_LOG_LEVEL");
        }
        catch (SDMPreferencesException e) {
        }

        // Hands the level just read to the logger as well. checkPreference does the same whenever
        // it accepts a new SDM_LOG_LEVEL.
        this.logger.setLogLevel(logLevel);
        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Logger for SDMPreferences has been set. Log level is: SDM_LOG_LEVEL");
        }

        // Registration comes last, after the defaults and the log level are ready. From here on,
        // any commit to the default SharedPreferences calls onSharedPreferenceChanged on this
        // object.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        if (logLevel <= Log.DEBUG) {
            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDMPreferences registered as SharedPreference ChangeListener");
            }
        }
    }

    /**
     * Checks if the {@link Object} provided is correct or not for a given key.
     * 
     * @param key
     *            Key of the preference which needs to be checked
     * @param value
     *            Value being set for a given key
     * @throws SDMPreferencesException
     *             Is thrown if a check fails
     */
    private void checkPreference(final String key, final Object value) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'checkPreference' with key: " + key);
        }
        // Each branch handles one known key, and a key matched by no branch passes with no check.
        // A null value for the integer, boolean or persistence-folder keys throws
        // IllegalArgumentException rather than SDMPreferencesException, so a caller that catches
        // only the latter does not handle it. The int, long, float and boolean setters box their
        // argument and never pass null; only setStringPreference can.
        if (key.equals("SDM_CACHE_MAX_SEARCH_RESULTS")) {

            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Maximum number of search results must not be null");
                }
                throw new IllegalArgumentException("Maximum number of search results must not be null");
            }
            else if (!(value instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Maximum number of search results must be an Integer");
                }
                throw new SDMPreferencesException(252007, "Maximum number of search results must be an Integer");
            }
            else if ((((Integer) value).intValue() < 0) || (((Integer) value).intValue() > 1000)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Maximum number of search results (" + value + ") must be between 0 and 1000");
                }
                throw new SDMPreferencesException(252008, "Maximum number of search results must be between 0 and 1000");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_CACHE_MAX_SEARCH_RESULTS checked");
            }
        }
        else if (key.equals("SDM_CACHE_CAPACITY")) {
            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Capacity of SDMCache must not be null");
                }
                throw new IllegalArgumentException("Capacity of SDMCache must not be null");
            }
            else if (!(value instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Capacity of SDMCache must be an Integer");
                }
                throw new SDMPreferencesException(252009, "Capacity of SDMCache must be an Integer");
            }
            else if ((((Integer) value).intValue() < 0) || (((Integer) value).intValue() > 1000)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Capacity of cache (" + value + ") must be between 0 and 1000");
                }
                throw new SDMPreferencesException(252010, "Capacity of cache must be between 0 and 1000");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_CACHE_CAPACITY checked");
            }
        }
        else if (key.equals("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE")) {

            // A null search attribute is not an error. It removes any stored value so the default
            // applies again, and checking then ends without throwing.
            if (value == null) {
                resetPreference(key);
            }
            else if (!(value instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Search attribute must be a string");
                }
                throw new SDMPreferencesException(252011, "Search attribute must be a string");
            }
            else if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_CACHE_PARSER_SEARCH_ATTRIBUTE checked");
            }
        }
        else if (key.equals("SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS")) {

            // As with the search attribute above, null removes the stored namespace so its default
            // applies again, rather than being rejected.
            if (value == null) {
                resetPreference(key);
            }
            else if (!(value instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Search attribute namespace must be a string");
                }
                throw new SDMPreferencesException(252012, "Search attribute namespace must be a string");
            }
            else if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS checked");
            }

        }
        else if (key.equals("SDM_PERSISTENCE_BYTE_BUFFER_SIZE")) {

            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Default buffer size must not be null");
                }
                throw new IllegalArgumentException("Default buffer size must not be null");
            }
            else if (!(value instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Default buffer size must be an integer");
                }
                throw new SDMPreferencesException(252013, "Default buffer size must be an integer");
            }
            else {
                // Unboxed once for the range test, which accepts 1024 to 131072 inclusive. The
                // default 16 * 1024 = 16384 passes, while 512 fails with 252014.
                final int value2 = (int) ((Integer) value);

                if ((value2 < 1024) || (value2 > 128 * 1024)) {
                    if (logLevel <= Log.ERROR) {
                        logger.e(SDMPreferences.SDMPREFERENCES, "Default buffer size (" + value + ") must be between 1024 and 131072");
                    }
                    throw new SDMPreferencesException(252014, "Default buffer size must be between 1024 and 131072");
                }
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_PERSISTENCE_BYTE_BUFFER_SIZE checked");
            }
        }
        else if (key.equals("SDM_PERSISTENCE_CIPHER_TRANSFORMATION")) {

            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid cipher name; " + value);
                }
                throw new SDMPreferencesException(252015, "Invalid cipher name");
            }
            else if (!(value instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid cipher name;");
                }
                throw new SDMPreferencesException(252015, "Invalid cipher name");
            }
            else if (Security.getProviders("Cipher." + (String) value) == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid cipher name; " + value);
                }
                throw new SDMPreferencesException(252016, "Invalid cipher provider");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_PERSISTENCE_CIPHER_TRANSFORMATION checked");
            }
        }
        else if (key.equals("SDM_CONNECTIVITY_CONNECTION_TIMEOUT") || key.equals("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT")) {

            // Null is not an instance of Integer, so a null timeout fails here with 252018 rather
            // than an IllegalArgumentException. Only negative values are rejected, so 0 passes.
            // Both timeout keys share this branch and its debug message.
            if (!(value instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Timeout must be Integer");
                }
                throw new SDMPreferencesException(252018, "Timeout must be Integer");
            }
            else if (((Integer) value).intValue() < 0) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Timeout must be greater than 0");
                }
                throw new SDMPreferencesException(252017, "Timeout (" + value + ") must be greater than 0");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_CONNECTIVITY_CONNECTION_TIMEOUT checked");
            }

        }
        else if (key.equals("SDM_PERSISTENCE_SECUREMODE")) {

            // Secure mode accepts only a Boolean. A float, int or long from the other setters
            // fails with 252019.
            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "SDMPersistence Secure Mode preference must not be null");
                }
                throw new IllegalArgumentException("SDMPersistence Secure Mode preference must not be null");
            }
            else if (!(value instanceof Boolean)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "SDMPersistence Secure Mode preference must be a Boolean");
                }
                throw new SDMPreferencesException(252019, "SDMPersistence Secure Mode preference must be a Boolean");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_PERSISTENCE_SECUREMODE checked");
            }
        }
        else if (key.equals("SDM_PERSISTENCE_FOLDER_PATH")) {

            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "SDMPersistence folder path must not be null");
                }
                throw new IllegalArgumentException("SDMPersistence folder path must not be null");
            }
            else if (!(value instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "SDMPersistence folder path must be a String");
                }
                throw new SDMPreferencesException(252020, "SDMPersistence folder path must be a String");
            }

            final String path = (String) value;

            final File file = new File(path);

            // A missing folder is created here, so checking a path creates its directories on disk
            // before the write test below.
            if (!file.exists()) {
                try {
                    if (!file.mkdirs()) {
                        throw new SDMPreferencesException(252021, "Invalid SDMPersistence folder path; folder can not be written");
                    }
                }
                catch (Exception e) {

                    if (logLevel <= Log.ERROR) {
                        logger.e(SDMPreferences.SDMPREFERENCES, "Invalid SDMPersistence folder path (" + value + "); folder can not be written;");
                    }
                    throw new SDMPreferencesException(252021, "Invalid SDMPersistence folder path; folder can not be written");
                }
            }

            // A folder that already existed, or one just created, must still be writable by the
            // app.
            if (!file.canWrite()) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid SDMPersistence folder path (" + value + "); folder can not be written;");
                }
                throw new SDMPreferencesException(252021, "Invalid SDMPersistence folder path; folder can not be written");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_PERSISTENCE_FOLDER_PATH checked");
            }
        }
        else if (key.equals("SDM_PARSER_FOLDER_PATH")) {

            // fillDefaults always puts this key, so after construction this branch always throws.
            // No setter can change the parser folder path, and confirmPreference on this key
            // always takes its reset path and returns the default.
            if (defaultPreferences.containsKey("SDM_PARSER_FOLDER_PATH")) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "SDMParser folder path can not be modified");
                }
                throw new SDMPreferencesException(252022, "SDMParser folder path can not be modified");
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "SDM_PARSER_FOLDER_PATH checked");
            }
        }
        else if (key.equals("SDM_LOG_LEVEL")) {

            if (value == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid log level: " + value);
                }
                throw new SDMPreferencesException(252023, "Invalid log level");
            }
            else if (!(value instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid log level tpye");
                }
                throw new SDMPreferencesException(252024, "Invalid log level type");
            }
            else if (((int) ((Integer) value) < 1) || ((int) ((Integer) value) > 8)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(SDMPreferences.SDMPREFERENCES, "Invalid log level: " + value);
                }

                throw new SDMPreferencesException(252023, "Invalid log level");
            }
            else {

                // Unlike the other branches, a passing level takes effect at once: the field and
                // the logger change during the check, before any caller commits the value. For
                // example, setIntPreference("SDM_LOG_LEVEL", 3) switches logging here and only
                // then stores 3.
                logLevel = (Integer) value;

                logger.setLogLevel(logLevel);

                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "SDM_LOG_LEVEL checked");
                }
            }
        }
        else {
            // Only keys without a branch reach this else, which is the only place the exit message
            // is logged.
            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'checkPreference'");
            }
        }
    }

    /**
     * Sets values for preferences that have default values.
     * 
     * @param context
     *            Context used to get folder paths
     */
    private void fillDefaults(final Context context) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'fillDefaults'");
        }

        // Each value's boxed type fixes which typed getter can read the key: Integer values suit
        // getIntPreference, String values getStringPreference and Boolean values
        // getBooleanPreference. No default is a Long or Float, so getLongPreference and
        // getFloatPreference only succeed for keys that have no entry in this table.
        defaultPreferences.put("SDM_CONNECTIVITY_CONNECTION_TIMEOUT", 20000);
        defaultPreferences.put("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20000);
        defaultPreferences.put("SDM_CONNECTIVITY_HTTP_PORT", 1080);
        defaultPreferences.put("SDM_CONNECTIVITY_HTTPS_PORT", 443);
        defaultPreferences.put("SAP_APPLICATIONID_HEADER_VALUE", "APP.1.0.0.0");
        defaultPreferences.put("SDM_CONNECTIVITY_PROXY_HOST", "");
        defaultPreferences.put("SDM_CONNECTIVITY_PROXY_PORT", 0);
        defaultPreferences.put("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sybase.mobile.lib.client.IMOConnectionHandler");
        // Built from the app's files directory. Because this entry always exists, checkPreference
        // refuses every attempt to set this key.
        final String path = context.getFilesDir().getAbsolutePath() + File.pathSeparator + DEFAULT_PARSER_STRING_SUBFOLDER_NAME;
        defaultPreferences.put("SDM_PARSER_FOLDER_PATH", path);
        // The persistence default is built from the cache directory. It is neither created nor
        // checked here; that happens only when checkPreference runs on the key.
        defaultPreferences.put("SDM_PERSISTENCE_FOLDER_PATH", context.getCacheDir().getAbsolutePath() + File.pathSeparator + DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME);
        defaultPreferences.put("SDM_PERSISTENCE_SECUREMODE", true);
        defaultPreferences.put("SDM_PERSISTENCE_BYTE_BUFFER_SIZE", 16 * 1024);
        defaultPreferences.put("SDM_PERSISTENCE_CIPHER_TRANSFORMATION", "AES");
        defaultPreferences.put("SDM_CACHE_CAPACITY", 250);
        defaultPreferences.put("SDM_CACHE_MAX_SEARCH_RESULTS", 25);
        defaultPreferences.put("SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS", "http://www.sap.com/Protocols/SAPData");
        defaultPreferences.put("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE", "searchable");
        // Matches the starting value of the logLevel field, so an unset SDM_LOG_LEVEL leaves
        // logging unchanged after construction.
        defaultPreferences.put("SDM_LOG_LEVEL", 6);
        defaultPreferences.put("SAPPASSPORT_ENABLED", false);
        defaultPreferences.put("BUSINESSTRANSACTION_ENABLED", false);

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Default preferences has been built up.");
        }
    }

    /**
     * Returns the preference with the passed key or null if there is no such
     * key found.
     * 
     * @param key
     *            Key of the preference
     * @return Preference value as an {@link Object}
     */
    @SuppressWarnings("unchecked")
    private <T> T getPreference(final String key) {

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }

            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // Returns null only when the key is neither stored nor defaulted. Otherwise the typed
        // getters are tried in the order boolean, String, int, long, float, and the first that
        // does not throw wins. A wrong guess fails either in the cast of the default or inside
        // SharedPreferences, which throws ClassCastException for a stored value of another type,
        // and the getter wraps that. For SDM_CACHE_CAPACITY with default 250, the boolean and
        // String attempts fail and getIntPreference returns 250.
        if (sharedPreferences.contains(key) || defaultPreferences.containsKey(key)) {
            try {
                Object val = getBooleanPreference(key);
                if (val != null) {
                    return (T) val;
                }
            }
            catch (ClassCastException e) {
                // ignore, try next type
            }
            catch (SDMPreferencesException e) {
                // ignore, try next type
            }
            try {
                Object val = getStringPreference(key);
                if (val != null) {
                    return (T) val;
                }
            }
            catch (ClassCastException e) {
                // ignore, try next type
            }
            catch (SDMPreferencesException e) {
                // ignore, try next type
            }
            try {
                Object val = getIntPreference(key);
                if (val != null) {
                    return (T) val;
                }
            }
            catch (ClassCastException e) {
                // ignore, try next type
            }
            catch (SDMPreferencesException e) {
                // ignore, try next type
            }
            try {
                Object val = getLongPreference(key);
                if (val != null) {
                    return (T) val;
                }
            }
            catch (ClassCastException e) {
                // ignore, try next type
            }
            catch (SDMPreferencesException e) {
                // ignore, try next type
            }
            try {
                Object val = getFloatPreference(key);
                if (val != null) {
                    return (T) val;
                }
            }
            catch (ClassCastException e) {
                // ignore, try next type
            }
            catch (SDMPreferencesException e) {
                // ignore, try next type
            }
            // Reached when no getter matches, for example a key stored as a string set.
            // confirmPreference does not catch this exception.
            throw new ClassCastException("There is no preference with the expected class with key + '" + key + "'");
        }
        else {
            return null;
        }
    }

    /**
     * Hook for subclasses to add their own default preferences.
     */

    protected void addDefaultPreferences() {
        // by default, no preferences are added
    }

    /**
     * Checks the preference to see if it is in the defined form or not. If not,
     * reset to its default value. If not found, returns <code>null</code>.
     * 
     * @param key
     *            Key of the preference which needs to be confirmed
     * @return Confirmed preference
     */
    protected Object confirmPreference(final String key) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'confirmPreferencePreference' with key: " + key);
        }

        // Reads through getPreference, so the value found picks its own type. It is then checked
        // exactly as if it were being set.
        final Object preferenceValue = getPreference(key);

        // Unknown keys are returned as null without any check.
        if (preferenceValue == null) {
            return null;
        }

        // Only SDMPreferencesException leads to the reset; an IllegalArgumentException from
        // checkPreference passes to the caller. A valid SDM_LOG_LEVEL also updates logLevel as a
        // side effect of this call.
        try {
            checkPreference(key, preferenceValue);
        }
        catch (SDMPreferencesException e) {
            // The invalid stored value is removed so later reads fall back to the default, and the
            // default itself is returned rather than re-read. A key with no default yields null.
            // The removal is itself a change that SharedPreferences reports to its registered
            // listeners, this object included.
            final Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();

            final Object defValue = defaultPreferences.get(key);

            if (logLevel <= Log.WARN) {
                logger.w(SDMPreferences.SDMPREFERENCES, "Invalid preference value set for preference '" + key +
                        "'; preference has been reseted to its default value.");
            }

            return defValue;
        }

        return preferenceValue;
    }

    @Override
    public boolean containsPreference(final String key) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'containsPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // True for every default key even when nothing was ever stored. It reports whether a value
        // can be read, not whether one was set.
        final boolean result = defaultPreferences.containsKey(key) || sharedPreferences.contains(key);
        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'containsPreference' with result value:" + result);
        }
        return result;
    }

    /**
     * Each typed getter follows the same contract. It returns null only for a key that is neither
     * stored nor defaulted, returns the stored value if there is one, and otherwise returns the
     * default cast to its own type. Any type mismatch becomes an SDMPreferencesException carrying
     * the getter's own code.
     */
    @Override
    public Boolean getBooleanPreference(final String key) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'getBooleanPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }

            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        final Object defaultValue = defaultPreferences.get(key);

        if ((defaultValue == null) && !sharedPreferences.contains(key)) {
            return null;
        }
        else {
            try {
                // The cast of the default sits inside the try. A key whose default has another
                // type, such as SDM_CACHE_CAPACITY with Integer 250, therefore fails here with a
                // ClassCastException that becomes 252005, and getPreference relies on this to move
                // on to the next type. The fallback false only matters for stored keys without a
                // default, where SharedPreferences returns the stored value instead.
                final boolean result = sharedPreferences.getBoolean(key, (defaultValue != null) ? (Boolean) defaultValue : false);

                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'getBooleanPreference' with result value:" + result);
                }
                return result;
            }
            catch (final ClassCastException ex) {
                throw new SDMPreferencesException(252005, "Preference with key '" + key + "' is not a 'boolean' preference", ex);
            }
        }
    }

    @Override
    public Float getFloatPreference(final String key) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'getFloatPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }

            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        final Object defaultValue = defaultPreferences.get(key);

        if ((defaultValue == null) && !sharedPreferences.contains(key)) {
            return null;
        }
        else {
            try {
                // No default is a Float, so a defaulted key always fails the cast and ends in
                // 252002. Only keys that exist solely in SharedPreferences as floats can be read
                // here.
                final float result = sharedPreferences.getFloat(key, (defaultValue != null) ? (Float) defaultValue : 0f);

                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'getFloatPreference' with result value:" + result);
                }
                return result;
            }
            catch (final ClassCastException ex) {
                throw new SDMPreferencesException(252002, "Preference with key '" + key + "' is not a float preference", ex);
            }
        }
    }

    @Override
    public Integer getIntPreference(final String key) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'getIntPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        final Object defaultValue = defaultPreferences.get(key);

        if ((defaultValue == null) && !sharedPreferences.contains(key)) {
            return null;
        }
        else {
            try {
                // An Integer default, such as 6 for SDM_LOG_LEVEL, is used when nothing is stored.
                // A non-Integer default ends in 252003, as
                // getIntPreference("SDM_PERSISTENCE_SECUREMODE") shows with its Boolean default.
                final int result = sharedPreferences.getInt(key, (defaultValue != null) ? (Integer) defaultValue : 0);

                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'getIntPreference' with result value:" + result);
                }
                return result;
            }
            catch (final ClassCastException ex) {
                throw new SDMPreferencesException(252003, "Preference with key '" + key + "' is not an 'int' preference", ex);
            }
        }
    }

    @Override
    public Long getLongPreference(final String key) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'getLongPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        final Object defaultValue = defaultPreferences.get(key);

        if ((defaultValue == null) && !sharedPreferences.contains(key)) {
            return null;
        }
        else {
            try {
                // No default is a Long, so any defaulted key fails the cast here with 252004. That
                // includes SDM_CONNECTIVITY_HTTP_PORT, whose Integer 1080 would fit in a long.
                final long result = sharedPreferences.getLong(key, (defaultValue != null) ? (Long) defaultValue : 0L);

                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'getLongPreference' with result value:" + result);
                }

                return result;
            }
            catch (final ClassCastException ex) {
                throw new SDMPreferencesException(252004, "Preference with key '" + key + "' is not a 'long' preference", ex);
            }
        }
    }

    @Override
    public String getStringPreference(final String key) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'getStringPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        final Object defaultValue = defaultPreferences.get(key);

        if ((defaultValue == null) && !sharedPreferences.contains(key)) {
            return null;
        }
        else {
            try {
                final String result;
                // A defaulted key with nothing stored reads its default, such as "AES" for
                // SDM_PERSISTENCE_CIPHER_TRANSFORMATION. For a stored key without a default the
                // fallback is null, but SharedPreferences returns the stored string. Integer or
                // Boolean defaults fail the cast and end in 252006.
                result = sharedPreferences.getString(key, (defaultValue != null) ? (String) defaultValue : null);

                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'getStringPreference' with result value:" + result);
                }
                return result;
            }
            catch (final ClassCastException ex) {
                throw new SDMPreferencesException(252006, "Preference with key '" + key + "' is not a 'String' preference", ex);
            }
        }
    }

    /**
     * Handles the {@link SharedPreferences} change event.
     * 
     * For each callback from {@link SharedPreferences} all registered
     * {@link ISDMPreferenceChangeListener} instances for the key are notified.
     * 
     * @param sharedPreferences
     *            {@link SharedPreferences} whose data has changed.
     * @param key
     *            Key of the preference which has changed
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'onSharedPreferenceChanged' with key: " + key);
        }

        // Changes to keys that nobody listens to are ignored entirely. An invalid value written
        // straight to SharedPreferences for such a key is therefore neither validated nor reset
        // here.
        final Set<ISDMPreferenceChangeListener> listeners = preferenceChangeListeners.get(key);

        if ((listeners == null) || listeners.isEmpty()) {
            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "No preference change listener to notify for key: " + key);
            }
            return;
        }

        // Validates the new value; if it fails the check, the value is removed and the default is
        // used instead. Listeners thus receive either an accepted value or the default.
        final Object preference = confirmPreference(key);

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Preference changed outside to: " + key + " = " + preference);
        }

        // Keeps the field in step with the stored level. For this key, confirmPreference yields
        // either a level that passed the Integer check or the Integer default 6, so the cast
        // holds.
        if ("SDM_LOG_LEVEL".equalsIgnoreCase(key)) {
            logLevel = (Integer) preference;
        }

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Preference change listener notifications have been started for key: " + key);
        }

        // The try wraps the whole loop, so the first listener that throws stops notification for
        // this change. Listeners after it, in the HashSet's unspecified order, are skipped, and
        // the exception is only logged.
        try {
            for (final ISDMPreferenceChangeListener listener : listeners) {
                listener.onPreferenceChanged(key, preference);
            }
        }
        catch (final Exception ex) {

            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Preference change listener for key '" + key + "' has thrown an exception ", ex);
            }
        }

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'onSharedPreferenceChanged'");
        }
    }

    @Override
    public synchronized void registerPreferenceChangeListener(final String key, final ISDMPreferenceChangeListener changeListener) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'registerPreferenceChangeListener' with key: " + key);
        }

        if (changeListener == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'changeListener' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null.");
            }

            throw new IllegalArgumentException("Argument 'key' must not be null.");
        }

        // Creates the key's set on first use. Because it is a HashSet, registering an equal
        // listener twice keeps one entry, so that listener is notified once per change. The method
        // is synchronized, so two registrations racing on a new key do not create two sets.
        Set<ISDMPreferenceChangeListener> listeners = preferenceChangeListeners.get(key);

        if (listeners == null) {

            listeners = new HashSet<ISDMPreferenceChangeListener>();

            preferenceChangeListeners.put(key, listeners);
        }

        listeners.add(changeListener);

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference change listener has been added for key: " + key);
        }

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'registerPreferenceChangeListener'");
        }
    }

    @Override
    public void removePreference(final String key) throws SDMPreferencesException {

        // Unlike most methods, removePreference writes its error logs here and below without
        // consulting logLevel.
        if ((key == null) || "".equals(key)) {
            logger.e(SDMPreferences.SDMPREFERENCES, "No such key");
            throw new IllegalArgumentException();
        }

        // Defaulted keys are refused outright; resetPreference is the method that drops a stored
        // value for such a key. Only keys that exist solely in SharedPreferences can be removed,
        // and a missing key is an error here rather than a no-op.
        if (defaultPreferences.containsKey(key)) {
            logger.e(SDMPreferences.SDMPREFERENCES, "This preferences can not be deleted");
            throw new SDMPreferencesException(252027, "This preferences can not be deleted");

        }
        if (!sharedPreferences.contains(key)) {
            logger.e(SDMPreferences.SDMPREFERENCES, "No such preferences exists");
            throw new SDMPreferencesException(252028, "No such preferences exists");
        }

        final Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();

    }

    @Override
    public void resetPreference(final String key) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'resetPreference' with key: " + key);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }

            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // Removes any stored value without checking that one exists, so calling it on an absent
        // key commits an empty edit. Afterwards a defaulted key reads its default and any other
        // key reads as null. Unlike removePreference, it accepts both defaulted keys and absent
        // keys.
        final Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference '" + key + "' has been reseted to it's default value.");
        }
    }

    @Override
    public void setBooleanPreference(final String key, final boolean value) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'setBooleanPreference' with: " + key + " = " + value);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // Validation runs before the write, so a rejected value never reaches storage and the old
        // value stays in place. For example, false passes for SDM_PERSISTENCE_SECUREMODE, while
        // true for SDM_CACHE_CAPACITY fails with 252009. commit writes synchronously and then
        // reports the key to the registered SharedPreferences listeners, this object included.
        checkPreference(key, value);

        final Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference '" + key + "' (boolean) has been changed to " + value);
        }
    }

    @Override
    public void setFloatPreference(final String key, final float value) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'setFloatPreference' with: " + key + " = " + value);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // The float is boxed as a Float, so any key whose check requires an Integer rejects it;
        // for example, SDM_CACHE_CAPACITY fails with 252009. Keys without a check branch accept
        // it.
        checkPreference(key, value);

        final Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference '" + key + "' (float) has been changed to " + value);
        }
    }

    @Override
    public void setIntPreference(final String key, final int value) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'setIntPreference' with: " + key + " = " + value);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // The int is boxed as an Integer, which is what the range checks expect.
        // setIntPreference("SDM_CACHE_CAPACITY", 300) passes the 0 to 1000 test, while 2000 fails
        // with 252010. For SDM_LOG_LEVEL, the check has already switched logging before the commit
        // below.
        checkPreference(key, value);

        final Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference '" + key + "' (int) has been changed to " + value);
        }
    }

    @Override
    public void setLongPreference(final String key, final long value) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'setLongPreference' with: " + key + " = " + value);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // The long is boxed as a Long, so the timeout keys fail with 252018 and the other
        // Integer-checked keys fail their type tests. Keys without a check branch accept it.
        checkPreference(key, value);

        final Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference '" + key + "' (long) has been changed to " + value);
        }
    }

    @Override
    public void setStringPreference(final String key, final String value) throws SDMPreferencesException {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'setStringPreference' with: " + key + " = " + value);
        }

        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // This is the one setter that can pass null. For the two search attribute keys a null
        // resets the key inside the check, while for the persistence folder path it throws
        // IllegalArgumentException.
        checkPreference(key, value);

        final Editor editor = sharedPreferences.edit();
        // SharedPreferences treats putString with a null value as removing the key, so a null
        // leaves the key reading its default.
        editor.putString(key, value);
        editor.commit();

        if (logLevel <= Log.INFO) {
            logger.i(SDMPreferences.SDMPREFERENCES, "Preference '" + key + "' (String) has been changed to " + value);
        }
    }

    @Override
    public synchronized void unRegisterPreferenceChangeListener(final String key, final ISDMPreferenceChangeListener changeListener) {

        if (logLevel <= Log.DEBUG) {
            logger.d(SDMPreferences.SDMPREFERENCES, "Entering to method 'runRegisterPreferenceChangeListener' with key: " + key);
        }

        if (changeListener == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'changeListener' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(SDMPreferences.SDMPREFERENCES, "Argument 'key' must not be null.");
            }

            throw new IllegalArgumentException("Argument 'key' must not be null.");
        }

        // An unknown key, or a set that lacks the listener, makes this a no-op. An emptied set
        // stays in the table, and onSharedPreferenceChanged then returns early for that key.
        final Set<ISDMPreferenceChangeListener> listeners = preferenceChangeListeners.get(key);

        if (listeners != null) {
            final boolean removed = listeners.remove(changeListener);

            // Log.DEBUG is below Log.INFO, so the debug line in the else can only appear when
            // nothing was removed.
            if ((logLevel <= Log.INFO) && removed) {
                logger.i(SDMPreferences.SDMPREFERENCES, "Preference change listener has been removed for key: " + key);

            }
            else {
                if (logLevel <= Log.DEBUG) {
                    logger.d(SDMPreferences.SDMPREFERENCES, "Preference change listener not found; could not be removed for key: " + key);
                }
            }

            if (logLevel <= Log.DEBUG) {
                logger.d(SDMPreferences.SDMPREFERENCES, "Exiting from method 'unRegisterPreferenceChangeListener'");
            }
        }
    }
}
