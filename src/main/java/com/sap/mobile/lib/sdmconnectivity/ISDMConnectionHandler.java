package com.sap.mobile.lib.sdmconnectivity;

/**
 * A thread that takes requests from its SDM request manager and sends them.
 */
@Deprecated
public interface ISDMConnectionHandler {

	void processRequestsFromQueue();

	int makeHttpRequest();

	boolean isSuccessful();

	/**
	 * Decides whether queued requests are cleaned up after an error.
	 */
	void setCleanupRequestsOnError(boolean cleanupOnError);

	void terminate();
}
