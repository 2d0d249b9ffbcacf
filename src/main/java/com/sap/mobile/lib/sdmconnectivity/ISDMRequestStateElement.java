package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

/**
 * How a failed SDM request ended: error code, HTTP status, response and exception.
 */
@Deprecated
public interface ISDMRequestStateElement {

	int getErrorCode();

	void setErrorCode(int errorCode);

	int getHttpStatusCode();

	/**
	 * Every part is settable here, unlike IRequestStateElement, which sets only the two codes.
	 */
	void setHttpStatusCode(int statusCode);

	HttpResponse getHttpResponse();

	void setHttpResponse(HttpResponse response);

	Exception getException();

	void setException(Exception e);
}
