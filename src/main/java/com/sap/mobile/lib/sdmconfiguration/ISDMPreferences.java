package com.sap.mobile.lib.sdmconfiguration;

/**
 * Typed access to the named SDM preferences, with defaults, validation and per-key change
 * listeners.
 */
@Deprecated
public interface ISDMPreferences {

    /**
     * Getters return boxed types, so an implementation can return null instead of a primitive
     * default.
     */
    String getStringPreference(String key) throws SDMPreferencesException;

    Integer getIntPreference(String key) throws SDMPreferencesException;

    Float getFloatPreference(String key) throws SDMPreferencesException;

    Long getLongPreference(String key) throws SDMPreferencesException;

    Boolean getBooleanPreference(String key) throws SDMPreferencesException;

    boolean containsPreference(String key);

    void setStringPreference(String key, String value) throws SDMPreferencesException;

    /**
     * Setters take primitives and can throw, for example when a value fails validation.
     */
    void setIntPreference(String key, int value) throws SDMPreferencesException;

    void setFloatPreference(String key, float value) throws SDMPreferencesException;

    void setLongPreference(String key, long value) throws SDMPreferencesException;

    void setBooleanPreference(String key, boolean value) throws SDMPreferencesException;

    void removePreference(String key) throws SDMPreferencesException;

    /**
     * Sets the preference back to its default value, or removes it if it has none.
     */
    void resetPreference(String key);

    /**
     * Listeners are kept per key; unregister with the same key and listener.
     */
    void registerPreferenceChangeListener(String key, ISDMPreferenceChangeListener listener);

    void unRegisterPreferenceChangeListener(String key, ISDMPreferenceChangeListener listener);
}
