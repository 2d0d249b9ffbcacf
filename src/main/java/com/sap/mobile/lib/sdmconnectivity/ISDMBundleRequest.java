package com.sap.mobile.lib.sdmconnectivity;

/**
 * A group of SDM requests queued together.
 */
@Deprecated
public interface ISDMBundleRequest {

	void addRequest(ISDMRequest request);

	/**
	 * Takes one request out of the bundle; clearRequests removes all of them.
	 */
	void removeRequest(ISDMRequest request);

	void clearRequests();

	ISDMRequest[] getRequests();
}
