package com.sap.mobile.lib.sdmconnectivity;

import java.util.Vector;

/**
 * Queues SDM requests and hands them to its connection handler threads.
 */
@Deprecated
public interface ISDMRequestManager {

	void makeRequest(ISDMRequest request);

	/**
	 * Queues the requests of the bundle, not the bundle as one request.
	 */
	void makeRequest(ISDMBundleRequest request);

	/**
	 * Takes the next request off the queue, or null if it is empty.
	 */
	Object getRequest();

	boolean hasRequests();

	/**
	 * Number of queued requests; hasRequests tells whether it is empty.
	 */
	int getQueueSize();

	Vector<ISDMRequest> getAllRequests();

	ISDMConnectivitiyParameters getConnectivityParameters();

	void sendOnSuccess(ISDMNetListener listener, ISDMRequest request, ISDMResponse response);

	void setMainHandlerClassName(String mainHandlerClassName);

	void terminate();
}
