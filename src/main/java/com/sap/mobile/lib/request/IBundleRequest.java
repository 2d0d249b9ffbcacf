package com.sap.mobile.lib.request;

/**
 * A group of requests that the RequestManager sends together.
 */
public interface IBundleRequest {

	public IRequest[] getRequests();

	/**
	 * Empties the bundle so it can be filled again.
	 */
	public void clearRequests();

	public void addRequest(IRequest req);
}
