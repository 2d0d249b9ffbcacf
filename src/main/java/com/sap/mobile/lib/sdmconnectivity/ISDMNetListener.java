package com.sap.mobile.lib.sdmconnectivity;

/**
 * Told of the outcome of an SDM request.
 */
@Deprecated
public interface ISDMNetListener {

	/**
	 * Called with the request and its response; failures go to onError instead.
	 */
	void onSuccess(ISDMRequest request, ISDMResponse response);

	/**
	 * The state element holds the error code, the HTTP status and any exception.
	 */
	void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement requestStateElement);
}
