/*
 * Keeps application settings in the context's default SharedPreferences, falls back to a table of
 * built-in defaults, and validates well-known keys before they are written. The typed getters read
 * the stored value and pass the matching default as the fallback, so a key with no stored value
 * still yields its default. Every typed setter runs checkPreference first and commits only if no
 * exception is thrown. Registering as a SharedPreferences change listener lets the class re-read
 * and re-validate a changed key through confirmPreference before passing the value to the
 * listeners registered for that key. The logLevel field gates every logging call and is updated
 * whenever a LOG_LEVEL value passes validation.
 */
package com.sap.mobile.lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sap.mobile.lib.supportability.ILogger;

import java.io.File;
import java.security.Security;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Preferences of configuration package holds values and listeners of common preference keys being used by different classes of the stack.
 * 
 */
public class Preferences implements OnSharedPreferenceChangeListener, Constants, IPreferences {
    /**
     * Tag passed as the first argument to every logger call in this class.
     */
    protected static final String PREFERENCES = "Preferences";

    /** 
     * The default subfolder path used for persisted data is "Persistence" under {@link Context#getCacheDir()}
     */
    public static String DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME = "Persistence";
    /** 
     * The default subfolder path used for parsed data is "Parser" under {@link Context#getFilesDir()}
     */
    public static String DEFAULT_PARSER_STRING_SUBFOLDER_NAME = "Parser";

    /** Preferences holds pairs of key and boolean values, int value, long values, string values. */
    private final SharedPreferences sharedPreferences;
    /**
     * Maps a preference key to the set of listeners that onSharedPreferenceChanged notifies for
     * that key; a key whose listeners were all unregistered keeps an empty set here.
     */
    protected Hashtable<String, Set<IPreferenceChangeListener>> preferenceChangeListeners = new Hashtable<String, Set<IPreferenceChangeListener>>();
    /**
     * Fallback values for the typed getters. Hashtable rejects null keys and values, so get
     * returning null reliably means the key has no default.
     */
    protected Hashtable<String, Object> defaultPreferences = new Hashtable<String, Object>();
    protected ILogger logger;
    /**
     * Compared with android.util.Log levels before each logging call; the starting value 6 equals
     * Log.ERROR, so only error output passes, e.g. 6 <= Log.DEBUG (3) is false and every debug
     * message is skipped.
     */
    protected int logLevel = 6;
    /**
     * the context of the application
     */
    private final Context context;

    /**
     * Fills defaultPreferences with the built-in value for each known key; the value's boxed type
     * decides which typed getter can read the key, e.g. CACHE_CAPACITY is an Integer, so only
     * getIntPreference and the int step of getPreference succeed for it.
     */
    @SuppressWarnings("deprecation")
    private void fillDefaults(Context context) {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'fillDefaults'");
        }
        defaultPreferences.put("CONNECTIVITY_CONNECTION_TIMEOUT", 20000);
        defaultPreferences.put("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20000);
        defaultPreferences.put("CONNECTIVITY_HTTP_PORT", 1080);
        defaultPreferences.put("CONNECTIVITY_HTTPS_PORT", 443);
        defaultPreferences.put("SAP_APPLICATIONID_HEADER_VALUE", "APP.1.0.0.0");
        defaultPreferences.put("CONNECTIVITY_PROXY_HOST", "");
        defaultPreferences.put("CONNECTIVITY_PROXY_PORT", 0);
        defaultPreferences.put("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");

        // Built from the context's files directory, e.g. <filesDir>/Parser; PARSER_FOLDER_PATH is
        // always present here, which makes checkPreference reject every attempt to change it.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + Preferences.DEFAULT_PARSER_STRING_SUBFOLDER_NAME;
        defaultPreferences.put("PARSER_FOLDER_PATH", path);
        // Uses the cache directory instead of the files directory; the folder itself is created
        // only when checkPreference validates this key.
        path = context.getCacheDir().getAbsolutePath() + File.separator + Preferences.DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME;
        defaultPreferences.put("PERSISTENCE_FOLDER_PATH", path);

        defaultPreferences.put("PERSISTENCE_SECUREMODE", true);
        // 16384 is 1 << 14, inside the 1024 to 131072 range that checkPreference enforces for this
        // key.
        defaultPreferences.put("PERSISTENCE_BYTE_BUFFER_SIZE", 16384);
        defaultPreferences.put("PERSISTENCE_CIPHER_TRANSFORMATION", "AES");

        defaultPreferences.put("CACHE_CAPACITY", 250);
        defaultPreferences.put("CACHE_MAX_SEARCH_RESULTS", 25);
        defaultPreferences.put("CACHE_SEARCH_ATTRIBUTE_XMLNS", "http://www.sap.com/Protocols/SAPData");
        defaultPreferences.put("CACHE_PARSER_SEARCH_ATTRIBUTE", "searchable");

        // Matches the initial logLevel field value, so an instance with no stored LOG_LEVEL starts
        // at the same level the constructor already assumed.
        defaultPreferences.put("LOG_LEVEL", 6);

        //keys for SAPPassportManager and Businesstransaction
        defaultPreferences.put("SAPPASSPORT_ENABLED", false);
        defaultPreferences.put("BUSINESSTRANSACTION_ENABLED", false);

        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Default preferences has been built up.");
        }
    }

    /**
     * Extension hook for subclasses. Default implementation does nothing.
     */
    protected void addDefaultPreferences() {
    }

    /**
     * Creates preferences backed by the default shared preferences of the given context.
     */
    public Preferences(Context context, ILogger logger) {
        // The logger is checked before the context, so when both are null the logger message is
        // the one thrown.
        this.context = context;
        if (logger == null) {
            throw new IllegalArgumentException("Argumnet 'logger' must not be null.");
        }
        if (context == null) {
            throw new IllegalArgumentException("Argument 'context' must not be null.");
        }
        this.logger = logger;

        // Every stored value and the change callbacks below come from this single shared instance
        // for the context.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults must exist before the LOG_LEVEL read, because with nothing stored
        // getIntPreference falls back to the default 6 from this table.
        fillDefaults(context);
        // Read through getIntPreference directly, so a stored level outside 1..8 is not
        // range-checked here; a stored non-int value raises PreferencesException and leaves
        // logLevel at 6.
        try {
            logLevel = getIntPreference("LOG_LEVEL");
        } catch (PreferencesException e) {
        }
        logger.setLogLevel(logLevel);

        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Logger for Preferences has been set. Log level is: LOG_LEVEL");
        }
        // Registered last so callbacks only arrive once defaults and the log level are in place.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Preferences registered as SharedPreference ChangeListener");
        }
    }

    /**
     * @param key
     * @param preferenceValue
     * @throws PreferencesException
     *             Checks preferences if they satisfy the needed value and type specified by keys. Throws an exception if value is not OK.
     */
    private void checkPreference(String key, Object preferenceValue) throws PreferencesException {
        // Validates known keys by type and range and throws PreferencesException with a per-key
        // code on failure, or IllegalArgumentException for a null value on several keys; keys not
        // listed pass unchecked. Callers rely on it throwing before any write.
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'checkPreference' with key: " + key);
        }

        // Both integer cache limits accept 0 through 1000 inclusive, e.g. 1000 passes and 1001
        // throws 252008; a Long or Float with the same number fails the Integer check instead.
        if (key.equals("CACHE_MAX_SEARCH_RESULTS")) {
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Maximum number of search results must not be null");
                }
                throw new IllegalArgumentException("Maximum number of search results must not be null");
            } else if (!(preferenceValue instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Maximum number of search results must be an Integer");
                }
                throw new PreferencesException(252007, "Maximum number of search results must be an Integer");
            } else {
                if ((((Integer) preferenceValue) < 0) || (((Integer) preferenceValue) > 1000)) {
                    if (logLevel <= Log.ERROR) {
                        logger.e(PREFERENCES, "Maximum number of search results (" + preferenceValue + ") must be between 0 and 1000");
                    }
                    throw new PreferencesException(252008, "Maximum number of search results must be between 0 and 1000");
                }
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "CACHE_MAX_SEARCH_RESULTS checked");
                }
            }
        } else if (key.equals("CACHE_CAPACITY")) {
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Capacity of Cache must not be null");
                }
                throw new IllegalArgumentException("Capacity of Cache must not be null");
            } else if (!(preferenceValue instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Capacity of Cache must be an Integer");
                }
                throw new PreferencesException(252009, "Capacity of Cache must be an Integer");
            } else {
                if ((((Integer) preferenceValue) < 0) || (((Integer) preferenceValue) > 1000)) {
                    if (logLevel <= Log.ERROR) {
                        logger.e(PREFERENCES, "Capacity of cache (" + preferenceValue + ") must be between 0 and 1000");
                    }
                    throw new PreferencesException(252010, "Capacity of cache must be between 0 and 1000");
                }
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "CACHE_CAPACITY checked");
                }
            }
        } else if (key.equals("CACHE_PARSER_SEARCH_ATTRIBUTE")) {
            // A null search attribute is not an error: the stored value is removed so later reads
            // fall back to the default, and validation ends without throwing.
            if (preferenceValue == null) {
                resetPreference(key);
            } else if (!(preferenceValue instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Search attribute must be a string");
                }
                throw new PreferencesException(252011, "Search attribute must be a string");
            } else {
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "CACHE_PARSER_SEARCH_ATTRIBUTE checked");
                }
            }
        } else if (key.equals("CACHE_SEARCH_ATTRIBUTE_XMLNS")) {
            if (preferenceValue == null) {
                resetPreference(key);
            } else if (!(preferenceValue instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Search attribute namespace must be a string");
                }
                throw new PreferencesException(252012, "Search attribute namespace must be a string");
            } else {
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "CACHE_SEARCH_ATTRIBUTE_XMLNS checked");
                }
            }
        } else if (key.equals("PERSISTENCE_BYTE_BUFFER_SIZE")) {
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Default buffer size must not be null");
                }
                throw new IllegalArgumentException("Default buffer size must not be null");
            } else if (!(preferenceValue instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Default buffer size must be an integer");
                }
                throw new PreferencesException(252013, "Default buffer size must be an integer");
            } else {
                // Bounds are 1 << 10 = 1024 and 1 << 17 = 131072, both inclusive; the default
                // 16384 passes, 512 throws 252014.
                int bufferSize = (Integer) preferenceValue;
                // min 1K, max 128K
                if ((bufferSize < (1 << 10)) || (bufferSize > (1 << 17))) {
                    if (logLevel <= Log.ERROR) {
                        logger.e(PREFERENCES, "Default buffer size (" + preferenceValue + ") must be between 1024 and 131072");
                    }
                    throw new PreferencesException(252014, "Default buffer size must be between 1024 and 131072");
                }
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "PERSISTENCE_BYTE_BUFFER_SIZE checked");
                }
            }
        } else if (key.equals("PERSISTENCE_CIPHER_TRANSFORMATION")) {
            // Checked in order null, non-String, then Security.getProviders("Cipher." + name),
            // which returns null when no installed provider offers that transformation; the
            // default "AES" is looked up as "Cipher.AES".
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Invalid cipher name; " + preferenceValue);
                }
                throw new PreferencesException(252015, "Invalid cipher name");
            } else if (!(preferenceValue instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Invalid cipher name;");
                }
                throw new PreferencesException(252015, "Invalid cipher name");
            } else if (Security.getProviders("Cipher." + ((String) preferenceValue)) == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Invalid cipher name; " + preferenceValue);
                }
                throw new PreferencesException(252016, "Invalid cipher provider");
            } else {
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "PERSISTENCE_CIPHER_TRANSFORMATION checked");
                }
            }
        } else if (key.equals("CONNECTIVITY_CONNECTION_TIMEOUT") || key.equals("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT")) {
            // A null value fails the instanceof test and is reported as a type error 252018; zero
            // passes because only values below 0 throw 252017.
            if (!(preferenceValue instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Timeout must be Integer");
                }
                throw new PreferencesException(252018, "Timeout must be Integer");
            }
            if (((Integer) preferenceValue) < 0) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Timeout must be greater than 0");
                }
                throw new PreferencesException(252017, "Timeout (" + preferenceValue + ") must be greater than 0");
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "CONNECTIVITY_CONNECTION_TIMEOUT checked");
            }
        } else if (key.equals("PERSISTENCE_SECUREMODE")) {
            // Only the Boolean type is enforced; both true and false are accepted.
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Persistence Secure Mode preference must not be null");
                }
                throw new IllegalArgumentException("Persistence Secure Mode preference must not be null");
            } else if (!(preferenceValue instanceof Boolean)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Persistence Secure Mode preference must be a Boolean");
                }
                throw new PreferencesException(252019, "Persistence Secure Mode preference must be a Boolean");
            } else {
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "PERSISTENCE_SECUREMODE checked");
                }
            }
        } else if (key.equals("PERSISTENCE_FOLDER_PATH")) {
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Persistence folder path must not be null");
                }
                throw new IllegalArgumentException("Persistence folder path must not be null");
            } else if (!(preferenceValue instanceof String)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Persistence folder path must be a String");
                }
                throw new PreferencesException(252020, "Persistence folder path must be a String");
            } else {
                // Validating this key has a side effect: a missing folder is created on disk, even
                // when the check runs during a read in confirmPreference.
                File file = new File((String) preferenceValue);
                if (!file.exists()) {
                    try {
                        // A failed mkdirs is only logged; the canWrite test below then returns
                        // false for the folder that still does not exist, so the call ends in
                        // 252021.
                        if (!file.mkdirs()) {
                            if (logLevel <= Log.ERROR) {
                                logger.e(PREFERENCES, "Invalid Persistence folder path (" + preferenceValue + "); folder can not be created;");
                            }
                        }
                    } catch (Exception ex) {
                        if (logLevel <= Log.ERROR) {
                            logger.e(PREFERENCES, "Invalid Persistence folder path (" + preferenceValue + "); folder can not be written;");
                        }
                        throw new PreferencesException(252021, "Invalid Persistence folder path; folder can not be written");
                    }
                }
                // Reached for both an existing folder and one just created; any folder the process
                // cannot write is rejected.
                if (!file.canWrite()) {
                    if (logLevel <= Log.ERROR) {
                        logger.e(PREFERENCES, "Invalid Persistence folder path (" + preferenceValue + "); folder can not be written;");
                    }
                    throw new PreferencesException(252021, "Invalid Persistence folder path; folder can not be written");
                }
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "PERSISTENCE_FOLDER_PATH checked");
                }
            }
        } else if (key.equals("PARSER_FOLDER_PATH")) {
            // fillDefaults always puts this key into defaultPreferences, so this test is true for
            // every call and any write of PARSER_FOLDER_PATH through a setter throws 252022.
            if (defaultPreferences.containsKey("PARSER_FOLDER_PATH")) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Parser folder path can not be modified");
                }
                throw new PreferencesException(252022, "Parser folder path can not be modified");
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "PARSER_FOLDER_PATH checked");
            }
        } else if (key.equals("LOG_LEVEL")) {
            // Accepted levels are 1 through 8 inclusive; null and out-of-range values share code
            // 252023, a non-Integer gets 252024.
            if (preferenceValue == null) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Invalid log level: " + preferenceValue);
                }
                throw new PreferencesException(252023, "Invalid log level");
            } else if (!(preferenceValue instanceof Integer)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Invalid log level tpye");
                }
                throw new PreferencesException(252024, "Invalid log level type");
            } else if ((((Integer) preferenceValue) < 1)
                    || (((Integer) preferenceValue) > 8)) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Invalid log level: " + preferenceValue);
                }
                throw new PreferencesException(252023, "Invalid log level");
            }
            // Validation also applies the level: logLevel and the logger are switched here, so any
            // check of an accepted LOG_LEVEL, including one made by confirmPreference during a
            // read, changes logging immediately.
            logLevel = ((Integer) preferenceValue);
            logger.setLogLevel(logLevel);
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "LOG_LEVEL checked");
            }
        } else {
            // Keys not named above receive no validation, so any type and value can be stored for
            // them.
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'checkPreference'");
            }
        }
    }

    /**
     * @param key
     * @return value of the preference specified by the key, or null if it does not exist
     * @throws ClassCastException
     *             when none of the typed getters can read the preference
     */
    @SuppressWarnings("unchecked")
    private <T> T getPreference(String key) {
        // Returns the value of a key regardless of type by trying the typed getters in the fixed
        // order boolean, String, int, long, float and returning the first non-null result; a
        // getter that hits a type mismatch throws and is skipped.
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        } else if (sharedPreferences.contains(key) || defaultPreferences.containsKey(key)) {
            // Worked case: CACHE_CAPACITY with nothing stored fails the boolean step (Integer
            // default cast to Boolean), fails the String step the same way, then getIntPreference
            // returns 250.
            T value = null;

            try {
                // For a key found only in storage, the boolean step passes false as the fallback
                // and SharedPreferences throws ClassCastException if the stored value is another
                // type, which is caught like a PreferencesException.
                value = (T) getBooleanPreference(key);
                if (value != null) {
                    return value;
                }
            } catch (ClassCastException e) {
                // do nothing
            } catch (PreferencesException e) {
                // do nothing
            }

            try {
                value = (T) getStringPreference(key);
                if (value != null) {
                    return value;
                }
            } catch (ClassCastException e) {
                // do nothing
            } catch (PreferencesException e) {
                // do nothing
            }

            try {
                value = (T) getIntPreference(key);
                if (value != null) {
                    return value;
                }
            } catch (ClassCastException e) {
                // do nothing
            } catch (PreferencesException e) {
                // do nothing
            }

            try {
                value = (T) getLongPreference(key);
                if (value != null) {
                    return value;
                }
            } catch (ClassCastException e) {
                // do nothing
            } catch (PreferencesException e) {
                // do nothing
            }

            try {
                value = (T) getFloatPreference(key);
                if (value != null) {
                    return value;
                }
            } catch (ClassCastException e) {
                // do nothing
            } catch (PreferencesException e) {
                // do nothing
            }

            // Reached when the key exists but no typed getter could read it.
            throw new ClassCastException("There is no preference with the expected class with key + '" + key + "'");
        }

        // Null means the key is neither stored nor defaulted.
        return null;
    }

    /**
     * @param key
     * @return value of the preference specified by the key as {@link Object}
     */
    protected Object confirmPreference(String key) {
        // Reads a key of any type, validates it with checkPreference and, when validation fails
        // with PreferencesException, deletes the stored value and returns the default instead;
        // used by onSharedPreferenceChanged before listeners are told.
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'confirmPreferencePreference' with key: " + key);
        }
        // May throw ClassCastException from getPreference if no typed getter can read the key; it
        // is not caught here.
        Object value = getPreference(key);
        if (null == value) {
            value = null;
        } else {
            try {
                // The value is non-null here, so the null branches of checkPreference that throw
                // IllegalArgumentException are not reached; a LOG_LEVEL value that passes also
                // updates logLevel.
                checkPreference(key, value);
            } catch (PreferencesException exc) {
                // Removing the stored value is what makes later reads return the default; the
                // commit writes the removal synchronously.
                Editor preferenceEditor = sharedPreferences.edit();
                preferenceEditor.remove(key);
                preferenceEditor.commit();
                // Example: a stored CACHE_CAPACITY of 5000 fails the 0..1000 range, is removed,
                // and 250 is returned.
                value = defaultPreferences.get(key);
                if (logLevel <= Log.WARN) {
                    logger.w(PREFERENCES, "Invalid preference value set for preference '" + key + "'; preference has been reseted to its default value.");
                }
            }
        }
        return value;
    }

    /**
     * True when the key has a built-in default or a stored value, so defaulted keys count as
     * present even if nothing was ever written.
     */
    @Override
    public boolean containsPreference(String key) {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'containsPreference' with key: " + key);
        }
        boolean returnValue = false;
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        } else if (defaultPreferences.containsKey(key) || sharedPreferences.contains(key)) {
            returnValue = true;
        }
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Exiting from method 'containsPreference' with result value:" + returnValue);
        }
        return returnValue;
    }

    /**
     * Returns only what is stored in SharedPreferences; keys that exist only as defaults are
     * absent from this map.
     */
    @Override
    public Map<String, ?> getAllPreferences() {
        return sharedPreferences.getAll();
    }

    /**
     * Returns the stored boolean, else the default, else null when the key is in neither place; a
     * stored or default value of another type is reported as PreferencesException 252005.
     */
    @Override
    public Boolean getBooleanPreference(String key) throws PreferencesException {
        Boolean returnValue;
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'getBooleanPreference' with key: " + key);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // The null key check above runs first because Hashtable.get throws NullPointerException
        // for a null key.
        Object v = defaultPreferences.get(key);
        if (null == v && !sharedPreferences.contains(key)) {
            returnValue = null;
        } else {
            try {
                // The cast of the default sits inside the try, so a non-Boolean default such as
                // CACHE_CAPACITY's Integer becomes PreferencesException rather than an escaping
                // ClassCastException; false is used only when the key is stored without a default.
                returnValue = sharedPreferences.getBoolean(key, ((v != null) ? ((Boolean) v) : false));
            } catch (ClassCastException e) {
                throw new PreferencesException(252005, "Preference with key '" + key + "' is not a 'boolean' preference", e);
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'getBooleanPreference' with result value:" + returnValue);
            }
        }

        return returnValue;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Same lookup as the boolean getter with float values; none of the defaults filled in
     * fillDefaults is a Float, so for those keys the default cast fails and 252002 is thrown even
     * when nothing is stored.
     */
    @Override
    public Float getFloatPreference(String key) throws PreferencesException {
        Float returnValue;
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'getFloatPreference' with key: " + key);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        Object v = defaultPreferences.get(key);
        if (null == v && !sharedPreferences.contains(key)) {
            returnValue = null;
        } else {
            try {
                // For a stored-only key the fallback 0f is never returned, since contains was
                // already true; it only satisfies the getFloat signature.
                returnValue = sharedPreferences.getFloat(key, v != null ? (Float) v : 0f);
            } catch (ClassCastException e) {
                throw new PreferencesException(252002, "Preference with key '" + key + "' is not a float preference", e);
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'getFloatPreference' with result value:" + returnValue);
            }
        }

        return returnValue;
    }

    /**
     * Returns the stored int, else the Integer default, else null; e.g. CACHE_MAX_SEARCH_RESULTS
     * with nothing stored gives 25, and with 40 stored gives 40. Mismatched types throw 252003.
     */
    @Override
    public Integer getIntPreference(String key) throws PreferencesException {
        Integer returnValue;
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'getIntPreference' with key: " + key);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        Object v = defaultPreferences.get(key);
        if (null == v && !sharedPreferences.contains(key)) {
            returnValue = null;
        } else {
            try {
                // The fallback 0 applies only to a key that is stored without a default, in which
                // case the stored value is returned instead.
                returnValue = (Integer) sharedPreferences.getInt(key, v != null ? (Integer) v : 0);
            } catch (ClassCastException e) {
                throw new PreferencesException(252003, "Preference with key '" + key + "' is not an 'int' preference", e);
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'getIntPreference' with result value:" + returnValue);
            }
        }
        return returnValue;
    }

    /**
     * Same pattern for long values; the numeric defaults filled in fillDefaults are Integers, so
     * casting them to Long fails and a defaulted integer key such as CACHE_CAPACITY throws 252004
     * here.
     */
    @Override
    public Long getLongPreference(String key) throws PreferencesException {
        Long returnValue;
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'getLongPreference' with key: " + key);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        Object v = defaultPreferences.get(key);
        if (null == v && !sharedPreferences.contains(key)) {
            returnValue = null;
        } else {
            try {
                returnValue = (Long) sharedPreferences.getLong(key, v != null ? (Long) v : 0L);
            } catch (ClassCastException e) {
                throw new PreferencesException(252004, "Preference with key '" + key + "' is not a 'long' preference", e);
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'getLongPreference' with result value:" + returnValue);
            }
        }
        return returnValue;
    }

    /**
     * Returns the stored String, else the String default, else null; a non-String default such as
     * an Integer port or a Boolean flag is reported as 252006.
     */
    @Override
    public String getStringPreference(String key) throws PreferencesException {
        String returnValue;
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'getStringPreference' with key: " + key);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        Object v = defaultPreferences.get(key);
        if (null == v && !sharedPreferences.contains(key)) {
            returnValue = null;
        } else {
            try {
                // With a stored-only key the null fallback is never used because contains already
                // returned true.
                returnValue = sharedPreferences.getString(key, v != null ? (String) v : null);
            } catch (ClassCastException e) {
                throw new PreferencesException(252006, "Preference with key '" + key + "' is not a 'String' preference", e);
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'getStringPreference' with result value:" + returnValue);
            }
        }
        return returnValue;
    }

    /**
     * Called by SharedPreferences after a commit changes a key; validation and notification happen
     * only when at least one listener is registered for that key, otherwise the change is just
     * logged.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'onSharedPreferenceChanged' with key: " + key);
        }
        // An empty set left behind by unRegisterPreferenceChangeListener is treated the same as no
        // entry.
        Set<IPreferenceChangeListener> listeners = preferenceChangeListeners.get(key);
        if (listeners == null || listeners.isEmpty()) {
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "No preference change listener to notify for key: " + key);
            }
        } else {
            // A new value that fails validation is removed from storage here, so listeners receive
            // the default instead of the rejected value.
            Object newValue = confirmPreference(key);
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Preference changed outside to: " + key + " = " + newValue);
            }
            // Keeps logLevel in step with an externally changed LOG_LEVEL; the value reaching here
            // is an Integer, because confirmPreference either accepted it or replaced it with the
            // Integer default.
            if ("LOG_LEVEL".equalsIgnoreCase(key)) {
                logLevel = (Integer) newValue;
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Preference change listener notifications have been started for key: " + key);
            }
            // The try wraps the whole loop, so an exception from one listener is logged and the
            // listeners after it in HashSet iteration order are not called for this change.
            try {
                for (IPreferenceChangeListener listener : listeners) {
                    listener.onPreferenceChanged(key, newValue);
                }
            } catch (Exception e) {
                if (logLevel <= Log.ERROR) {
                    logger.e(PREFERENCES, "Preference change listener for key '" + key + "' has thrown an exception ", e);
                }
            }
            if (logLevel <= Log.DEBUG) {
                logger.d(PREFERENCES, "Exiting from method 'onSharedPreferenceChanged'");
            }
        }
    }

    /**
     * Synchronized together with unRegisterPreferenceChangeListener so concurrent registration and
     * removal do not race on creating or changing a key's set.
     */
    @Override
    public synchronized void registerPreferenceChangeListener(String key, IPreferenceChangeListener listener) {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'registerPreferenceChangeListener' with key: " + key);
        }
        if (listener == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'changeListener' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
        } else if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null.");
        } else {
            Set<IPreferenceChangeListener> listeners = preferenceChangeListeners.get(key);
            // The set for a key is created lazily on its first registration and is never removed
            // from the table afterwards.
            if (listeners == null) {
                listeners = new HashSet<IPreferenceChangeListener>();
                preferenceChangeListeners.put(key, listeners);
            }
            // HashSet ignores a listener already registered for this key, so registering twice
            // still gives one notification per change.
            listeners.add(listener);
            if (logLevel <= Log.INFO) {
                logger.i(PREFERENCES, "Preference change listener has been added for key: " + key);
            }
        }
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Exiting from method 'registerPreferenceChangeListener'");
        }
    }

    /**
     * Deletes a stored value, but only for keys without a built-in default and only if a value is
     * actually stored; these errors are logged without checking logLevel.
     */
    @Override
    public void removePreference(String key) throws PreferencesException {    
        // The empty string is rejected as well as null, with an IllegalArgumentException that
        // carries no message.
        if (key == null || "".equals(key)) {
            logger.e(PREFERENCES, "No such key");
            throw new IllegalArgumentException();
        }
        
        // Defaulted keys are refused with 252027; resetPreference is the call that clears their
        // stored override.
        if (defaultPreferences.containsKey(key)) {
            logger.e(PREFERENCES, "This preferences can not be deleted");
            throw new PreferencesException(252027, "This preferences can not be deleted");
        }
        
        // Nothing stored under a non-default key gives 252028 instead of a silent no-op.
        if (!sharedPreferences.contains(key)) {
            logger.e(PREFERENCES, "No such preferences exists");
            throw new PreferencesException(252028, "No such preferences exists");
        }
        
        Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.remove(key);
        preferenceEditor.commit();
    }
    
    /**
     * Removes any stored value for the key so the typed getters fall back to the default; unlike
     * removePreference it accepts defaulted keys and keys that were never stored, without
     * throwing.
     */
    @Override
    public void resetPreference(String key) {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'resetPreference' with key: " + key);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        // The commit notifies registered SharedPreferences listeners, including this class's
        // onSharedPreferenceChanged, when a stored value is actually removed.
        Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.remove(key);
        preferenceEditor.commit();
        if (logLevel <= Log.INFO) {
            logger.i(PREFERENCES, "Preference '" + key + "' has been reseted to it's default value.");
        }
    }

    /**
     * Validates, then stores and commits a boolean; a key expecting another type fails validation,
     * e.g. CACHE_CAPACITY with true throws 252009.
     */
    @Override
    public void setBooleanPreference(String key, boolean value) throws PreferencesException {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'setBooleanPreference' with: " + key + " = " + value);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        // The primitive is boxed to Boolean here, which is what the instanceof tests in
        // checkPreference see.
        checkPreference(key, value);
        Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(key, value);
        preferenceEditor.commit();
        if (logLevel <= Log.INFO) {
            logger.i(PREFERENCES, "Preference '" + key + "' (boolean) has been changed to " + value);
        }
    }

    /**
     * Validates the boxed Float before storing; a Float never satisfies the Integer or Boolean
     * checks, so e.g. LOG_LEVEL with 3.0f throws 252024.
     */
    @Override
    public void setFloatPreference(String key, float value) throws PreferencesException {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'setFloatPreference' with: " + key + " = " + value);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        checkPreference(key, value);
        Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(key, value);
        preferenceEditor.commit();
        if (logLevel <= Log.INFO) {
            logger.i(PREFERENCES, "Preference '" + key + "' (float) has been changed to " + value);
        }
    }

    /**
     * The boxed Integer matches the integer-typed checks, so this is the setter that can store
     * CACHE_CAPACITY, timeouts, buffer size and LOG_LEVEL; an accepted LOG_LEVEL takes effect
     * during the check, before the commit.
     */
    @Override
    public void setIntPreference(String key, int value) throws PreferencesException {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'setIntPreference' with: " + key + " = " + value);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        checkPreference(key, value);
        Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putInt(key, value);
        preferenceEditor.commit();
        if (logLevel <= Log.INFO) {
            logger.i(PREFERENCES, "Preference '" + key + "' (int) has been changed to " + value);
        }
    }

    /**
     * A long is boxed to Long, which fails every Integer check, e.g. CACHE_CAPACITY with 100L
     * throws 252009 even though 100 is in range.
     */
    @Override
    public void setLongPreference(String key, long value) throws PreferencesException {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'setLongPreference' with: " + key + " = " + value);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        checkPreference(key, value);
        Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putLong(key, value);
        preferenceEditor.commit();
        if (logLevel <= Log.INFO) {
            logger.i(PREFERENCES, "Preference '" + key + "' (long) has been changed to " + value);
        }
    }

    /**
     * Validates and stores a String; for CACHE_PARSER_SEARCH_ATTRIBUTE and
     * CACHE_SEARCH_ATTRIBUTE_XMLNS a null value first triggers resetPreference inside
     * checkPreference and the putString below still runs with null.
     */
    @Override
    public void setStringPreference(String key, String value) throws PreferencesException {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'setStringPreference' with: " + key + " = " + value);
        }
        if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        // Reached only if checkPreference did not throw, so a rejected cipher name or unwritable
        // folder path is never committed.
        checkPreference(key, value);
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        if (logLevel <= Log.INFO) {
            logger.i(PREFERENCES, "Preference '" + key + "' (String) has been changed to " + value);
        }
    }

    /**
     * Removes a listener from one key's set; the emptied set stays in the table and a key that
     * never had listeners is silently ignored.
     */
    @Override
    public synchronized void unRegisterPreferenceChangeListener(String key, IPreferenceChangeListener listener) {
        if (logLevel <= Log.DEBUG) {
            logger.d(PREFERENCES, "Entering to method 'runRegisterPreferenceChangeListener' with key: " + key);
        }
        if (listener == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'changeListener' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
        } else if (key == null) {
            if (logLevel <= Log.ERROR) {
                logger.e(PREFERENCES, "Argument 'key' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null.");
        } else {
            Set<IPreferenceChangeListener> listeners = preferenceChangeListeners.get(key);
            // With no set for the key nothing is logged, including the exit message.
            if (listeners != null) {
                boolean result = listeners.remove(listener);
                if (logLevel <= Log.INFO && result) {
                    logger.i(PREFERENCES, "Preference change listener has been removed for key: " + key);

                } else if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "Preference change listener not found; could not be removed for key: " + key);
                }
                if (logLevel <= Log.DEBUG) {
                    logger.d(PREFERENCES, "Exiting from method 'unRegisterPreferenceChangeListener'");
                }
            }
        }
    }
}
