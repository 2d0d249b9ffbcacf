package com.sap.mobile.lib.cache;

/**
 * Any failure while reading the cache.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; other failures are wrapped by their message.
	 */
	public CacheException(String message) {
		super(message);
	}
}
