/*
 * Implements the request interface while storing only a listener and a priority. Every other
 * getter returns null, false or 0, and every other setter ignores its argument, so this request
 * never carries a body, URL, headers or end-to-end data.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.io.InputStream;
import java.util.Map;

import unnamed.RequestMessage;

/** 
 * 
 * @deprecated
 *
 */
@Deprecated
public class SDMPushRequest implements ISDMRequest {

	private ISDMNetListener listener;
	/**
	 * Starts at 0 when never set, whereas SDMBaseRequest defaults to 2.
	 */
	private int priority;
	
	
	@Override
	public byte[] getData() {
		return null;
	}

	@Override
	public InputStream getDataStream() {
		return null;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Returns null rather than an empty map, so code that reads headers must check for null.
		return null;
	}

	@Override
	public ISDMNetListener getListener() 
	{
		return this.listener;
	}

	@Override
	public int getPriority() 
	{
		return this.priority;
	}

	@Override
	public String getRequestUrl() {
		return null;
	}

	@Override
	public boolean isStreamEnabled() 
	{
		return false;
	}

	@Override
	public void setData(byte[] data) {
		

	}

	@Override
	public void setDataStream(InputStream stream) {
		

	}

	/**
	 * Headers passed here are dropped, so getHeaders still returns null.
	 */
	@Override
	public void setHeaders(Map<String, String> headers) {
		

	}

	@Override
	public void setListener(ISDMNetListener listener) 
	{
		this.listener = listener;

	}

	@Override
	public void setPriority(int priority) 
	{
		this.priority = priority;
	}

	@Override
	public void setRequestUrl(String url) {
		

	}

	@Override
	public void setStreamEnabled(boolean enable) {
		

	}

	@Override
	public RequestMessage getE2eRequest() {

		return null;
	}
	
	@Override
	public int getRequestMethod() {
		// Returns 0, not the 1 that SDMBaseRequest starts with and treats as a CSRF token fetch.
		return 0;
	}

	@Override
	public String getPassport() {
		return null;
	}

	@Override
	public String getTransId() {
		return null;
	}

	@Override
	public void setE2eRequest(Object eRequest) {

		
	}

	@Override
	public void setRequestMethod(int method) {

		
	}

	@Override
	public void setPassport(String aPassport) {

		
	}

	@Override
	public void setTransId(String aTransId) {

		
	}
	
	/**
	 * Cookies handling is not used for this request. 
	 * 
	 * @return false
	 */
	@Override
	public boolean useCookies() {
		return false;
	}

}
