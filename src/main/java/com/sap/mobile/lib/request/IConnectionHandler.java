/*
 * Declares the status and error codes shared by connection handlers and the operations each
 * handler offers: sending one request, draining the request queue, stopping, and reporting its
 * state.
 */
package com.sap.mobile.lib.request;

public interface IConnectionHandler {
	
	// error handler related values
	public static final int NO_ERROR = 64000;
	public static final int ERROR = 64001;
	
	/**
	 * BAD_COVERAGE is the only negative code here, so it cannot collide with the non-negative
	 * values from SUCCESS to AUTHENTICATION_ERROR.
	 */
	public static final int BAD_COVERAGE = -999;
	public static final int SUCCESS = 0;
	public static final int FAILED_LOGIN = 2;
	public static final int FAILED_LOGOUT = 3;
	public static final int RETRY = 4;
	public static final int LOG = 5;
	public static final int FAILURE = 1;
	public static final int TIMEOUT = 200;
	public static final int AUTHENTICATION_ERROR = 2561;
	public static final String CRLF = "\r\n";

	public abstract int makeHttpRequest();
	
	public abstract void processRequestsFromQueue();
	
	public abstract void terminate();

	public boolean isModifyingRequestQueue();
	
	public boolean isSuccessful();
	
	public boolean isStopped();
	
	public void setCleanupRequestsOnError(boolean erase);
}
