package com.sap.mobile.lib.configuration;

/**
 * Callback for changes to a single named preference.
 */
public interface IPreferenceChangeListener {
	
	// Call back method - called when preference get changed
	abstract void onPreferenceChanged(String preferenceName, Object changedValue);

}
