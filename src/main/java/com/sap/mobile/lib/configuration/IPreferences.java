package com.sap.mobile.lib.configuration;

import android.content.Context;

import java.util.Map;

/**
 * Typed access to named settings. The keys below are the preference names, and their defaults live
 * in Constants.
 */
public interface IPreferences {

	// Store settings
	public static final String PERSISTENCE_FOLDER_PATH = "PERSISTENCE_FOLDER_PATH";
	public static final String PARSER_FOLDER_PATH = "PARSER_FOLDER_PATH";
	public static final String CACHE_CAPACITY = "CACHE_CAPACITY";
	public static final String PERSISTENCE_SECUREMODE = "PERSISTENCE_SECUREMODE";
	public static final String PERSISTENCE_CIPHER_TRANSFORMATION = "PERSISTENCE_CIPHER_TRANSFORMATION";
	public static final String PERSISTENCE_BYTE_BUFFER_SIZE = "PERSISTENCE_BYTE_BUFFER_SIZE";
	public static final String CACHE_MAX_SEARCH_RESULTS = "CACHE_MAX_SEARCH_RESULTS";

	// XML SETTINGS
	public static final String CACHE_PARSER_SEARCH_ATTRIBUTE = "CACHE_PARSER_SEARCH_ATTRIBUTE";
	public static final String CACHE_SEARCH_ATTRIBUTE_XMLNS = "CACHE_SEARCH_ATTRIBUTE_XMLNS";

	//Proxy Params
	public static final String CONNECTIVITY_PROXY_HOST = "CONNECTIVITY_PROXY_HOST";
	public static final String CONNECTIVITY_PROXY_PORT = "CONNECTIVITY_PROXY_PORT";
	public static final String CONNECTIVITY_HANDLER_CLASS_NAME = "CONNECTIVITY_HANDLER_CLASS_NAME";
	public static final String CONNECTIVITY_HTTP_PORT = "CONNECTIVITY_HTTP_PORT";
	public static final String BYPASS_PROXY = "BYPASS_PROXY";
	public static final String CONNECTIVITY_HTTPS_PORT = "CONNECTIVITY_HTTPS_PORT";
	public static final String CONNECTIVITY_CONNTIMEOUT = "CONNECTIVITY_CONNECTION_TIMEOUT";
	public static final String CONNECTIVITY_SCONNTIMEOUT = "CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT";
    public static final String SAPPASSPORT_ENABLED =  "SAPPASSPORT_ENABLED";
    public static final String SAP_APPLICATIONID_HEADER_VALUE = "SAP_APPLICATIONID_HEADER_VALUE";
    public static final String BUSINESSTRANSACTION_ENABLED = "BUSINESSTRANSACTION_ENABLED";
    public static final String LOG_LEVEL = "LOG_LEVEL";


    /**
     * Preference name for the flag that turns on the SNI TLS socket factory for requests.
     */
    public static final String REQUEST_ENABLE_SNI_TLS_FACTORY = "REQUEST_ENABLE_SNI_TLS_FACTORY";
	/**
	 * Get the preference as a String
	 * 
	 * @param preferenceName
	 *            The name of the preference
	 * @return the value of the preference
	 * @throws PreferencesException
	 */
	abstract String getStringPreference(String preferenceName)
			throws PreferencesException;

	/**
	 * Get the preference as an Integer
	 * 
	 * @param preferenceName
	 *            The name of the preference
	 * @return the value of the preference
	 * @throws PreferencesException
	 */
	abstract Integer getIntPreference(String preferenceName)
			throws PreferencesException;

	/**
	 * Get the preference as a Float
	 * 
	 * @param preferenceName
	 *            The name of the preference
	 * @return the value of the preference
	 * @throws PreferencesException
	 */
	abstract Float getFloatPreference(String preferenceName)
			throws PreferencesException;

	/**
	 * Get the preference as a Long
	 * 
	 * @param preferenceName
	 *            The name of the preference
	 * @return the value of the preference
	 * @throws PreferencesException
	 */
	abstract Long getLongPreference(String preferenceName)
			throws PreferencesException;

	/**
	 * Get the preference as a Boolean
	 * 
	 * @param preferenceName
	 *            The name of the preference
	 * @return the value of the preference
	 * @throws PreferencesException
	 */
	abstract Boolean getBooleanPreference(String preferenceName)
			throws PreferencesException;

	/**
	 * Get all the preferences
	 * 
	 * @return a map of preference names to values
	 */
	public abstract Map<String, ?> getAllPreferences();

	/**
	 * Check if the preferences contain the preference
	 * 
	 * @param name
	 *            - The name of the preference
	 * @return true if the preference exists, otherwise false
	 */
	abstract boolean containsPreference(String name);

	/**
	 * Saves the string preference
	 * 
	 * @param preferencesName
	 * @param preferencesValue
	 * @throws PreferencesException
	 */
	abstract void setStringPreference(String preferencesName,
			String preferencesValue) throws PreferencesException;

	/**
	 * Saves the int preference
	 * 
	 * @param preferencesName
	 * @param preferencesValue
	 * @throws PreferencesException
	 */
	abstract void setIntPreference(String preferencesName, int preferencesValue)
			throws PreferencesException;

	/**
	 * Saves the float preference
	 * 
	 * @param preferencesName
	 * @param preferencesValue
	 * @throws PreferencesException
	 */
	abstract void setFloatPreference(String preferencesName,
			float preferencesValue) throws PreferencesException;

	/**
	 * Saves the long preference
	 * 
	 * @param preferencesName
	 * @param preferencesValue
	 * @throws PreferencesException
	 */
	abstract void setLongPreference(String preferencesName, long preferencesValue)
			throws PreferencesException;

	/**
	 * Saves the boolean preference
	 * 
	 * @param preferencesName
	 * @param preferencesValue
	 * @throws PreferencesException
	 */
	abstract void setBooleanPreference(String preferencesName,
			boolean preferencesValue) throws PreferencesException;

	/**
	 * Removes the preference
	 * 
	 * @param name
	 * @throws PreferencesException
	 */
	abstract void removePreference(String name) throws PreferencesException;

	/**
	 * Reset the preference
	 * 
	 * @param name
	 *            specified the name of the preference that needs to be reset
	 */
	void resetPreference(String name);

	/**
	 * Method to register a preference change listener
	 * 
	 * @param preferenceName
	 *            preference name
	 * @param listener
	 *            {@link IPreferenceChangeListener}
	 */
	void registerPreferenceChangeListener(String preferenceName,
			IPreferenceChangeListener listener);

	/**
	 * Method to unregister a preference change listener
	 * 
	 * @param preferenceName
	 *            preference name
	 * @param listener
	 *            {@link IPreferenceChangeListener}
	 */
	void unRegisterPreferenceChangeListener(String preferenceName,
			IPreferenceChangeListener listener);

	/**
	 * The Android context the preferences are bound to.
	 */
	public Context getContext();

}
