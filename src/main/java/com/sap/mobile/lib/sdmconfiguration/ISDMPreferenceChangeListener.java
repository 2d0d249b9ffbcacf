package com.sap.mobile.lib.sdmconfiguration;

/**
 * Callback for changes to a single named SDM preference.
 */
@Deprecated
public interface ISDMPreferenceChangeListener {

    /**
     * The value is an Object, so the listener casts it to the preference's type.
     */
    void onPreferenceChanged(String key, Object value);
}
