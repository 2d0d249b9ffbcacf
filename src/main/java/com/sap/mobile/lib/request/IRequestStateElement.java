package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * Why a request failed: internal error code, HTTP status, response and exception.
 */
public interface IRequestStateElement {

	public int getErrorCode();

	/**
	 * Only the codes are settable here; the response and exception are read-only.
	 */
	public void setErrorCode(int errorCode);

	public int getHttpStatusCode();

	public void setHttpStatusCode(int httpStatusCode);

	public HttpResponse getHttpResponse();

	public Exception getException();
}
