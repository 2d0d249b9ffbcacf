/*
 * Carries the outcome of a request to listeners: an error code, an HTTP status, an optional
 * exception and the HTTP response. The constructors chain so the error code is always set first,
 * and -1 marks an error code or status that was not given.
 */
package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

@Deprecated
public class SDMRequestStateElement implements ISDMRequestStateElement {

	protected int mHttpStatus =	-1;
	protected int mErrorCode = -1;
	protected Exception	mException =	null;
	protected HttpResponse mResponse;

	public SDMRequestStateElement() {
		super();
	}
	public SDMRequestStateElement(int errorCode) {
		super();
		mErrorCode = errorCode;
	}
	public SDMRequestStateElement(int errorCode, int httpStatusCode) {
		this(errorCode);
		mHttpStatus = httpStatusCode;
	}
	public SDMRequestStateElement(int errorCode, int httpStatusCode, Exception e) {
		this(errorCode, httpStatusCode);
		mException = e;
	}
	public SDMRequestStateElement(int errorCode, Exception e) {
		this(errorCode);
		mException = e;
	}
	/**
	 * The status is read from the response. A null response or status line is caught here, leaving
	 * -1; for example, error code 2 with a response whose status line says 404 stores 404.
	 */
	public SDMRequestStateElement(int errorCode, HttpResponse response)	{
		this(errorCode);
		mResponse =	response;
		try	{
			mHttpStatus	= response.getStatusLine().getStatusCode();
		}
		catch (NullPointerException	e) {
			mHttpStatus	= -1;
		}
	}
	public SDMRequestStateElement(int errorCode, HttpResponse response,	Exception e) {
		this(errorCode,	response);
		mException = e;
	}
	
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
	@Override
	public Exception getException() {
		return mException;
	}
	@Override
	public HttpResponse getHttpResponse() {
		return mResponse;
	}
	@Override
	public int getHttpStatusCode() {
		return mHttpStatus;
	}
	@Override
	public void setErrorCode(int errorCode)	{
		mErrorCode = errorCode;
	}
	@Override
	public void setException(Exception e) {
		mException = e;
	}
	@Override
	public void setHttpResponse(HttpResponse response) {
		mResponse =	response;
	}
	@Override
	public void setHttpStatusCode(int statusCode) {
		mHttpStatus	= statusCode;
	}


}
