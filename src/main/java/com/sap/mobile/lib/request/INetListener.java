package com.sap.mobile.lib.request;

/**
 * Gets the outcome of a request: onSuccess for 200/201/202/204, onError otherwise.
 */
public interface INetListener {

	public void onSuccess(IRequest request, IResponse response);

	/**
	 * The state element says why: error code, HTTP status, response and exception.
	 */
	public void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement);
}
