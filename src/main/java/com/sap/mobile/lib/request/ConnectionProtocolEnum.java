package com.sap.mobile.lib.request;

/**
 * Connection scheme; its lower-cased name is the Scheme name.
 */
public enum ConnectionProtocolEnum {
	/**
	 * Each name, lower-cased, gives the scheme, so a rename changes it.
	 */
	HTTP, HTTPS
}
