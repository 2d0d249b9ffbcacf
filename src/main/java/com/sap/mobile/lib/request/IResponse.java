/*
 * Adds to the Apache HttpResponse reads of the body into a caller's buffer, returning an int
 * count, plus the cookie, a correlation id and the headers as a map.
 */
package com.sap.mobile.lib.request;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The HTTP response handed to an INetListener.
 */
public interface IResponse extends HttpResponse {

	public int getCurrentOffset();

	public int getDataStream(byte[] data, int sizeTobeRead);

	public int getDataStream(byte[] data, int offset, int sizeTobeRead, String id);

	public String getCookie();

	public boolean isDataAvailable();

	public String getCorelationId();

	public void setCorelationId(String id);

	public Map<String, String> getHeadersMap();
}
