/*
 * Holds the data of one HTTP request (body or stream, URL, method, priority, listener, passport,
 * transaction id, end-to-end message) and builds its header map on demand. getHeaders adds any
 * ETag condition set by setETag. When CSRF handling is switched on in SDMConnectivityParameters,
 * it also adds either a token fetch or the stored token and cookies. HostURL, the token, the
 * cookie list and the stream flag are static, so every request shares them.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.RequestMessage;

/**
 * SDM Base Request; this class implements HTTP And E2E Request.
 * @deprecated
 *
 */
@Deprecated
public class SDMBaseRequest implements ISDMRequest {
	protected byte[] mData;
	protected Map<String, String> mHeaders;
	protected ISDMNetListener mListener;

	/**
	 * 1 is the default, and it is the method that getHeaders treats as a CSRF token fetch.
	 */
	protected int mRequestMethod = 1;
	protected String mUrl;
	protected int mPriority = 2;
	/**
	 * Overwritten each time RouteManager.addHeaders runs, with the scheme, host and port of that
	 * request.
	 */
	protected static String HostURL= "";
	protected static String xsrfToken = "";
	protected static ArrayList<String> setCookie = new ArrayList<String>();
	protected HashMap <String, String> eTagMap = new HashMap<String, String>();
	
	private RequestMessage iRequest;
	private String passport = "";
	private String transId = "";
	
	protected static boolean isStreamEnabled = false;
	private InputStream iStream;
	
	@Override
	public byte[] getData() {
	  return mData;
	}
	   
	@Override
	public Map<String, String> getHeaders() {
		// Created lazily; when a map was given through setHeaders, the headers below are written
		// into that same caller-owned map.
		if(mHeaders == null){
			mHeaders = new HashMap<String, String>();
		}
		
		if(!eTagMap.isEmpty()){
			for (Map.Entry<String, String> entry : eTagMap.entrySet())
			{
				mHeaders.put(entry.getKey(), entry.getValue());
			}
		}
		if(true == SDMConnectivityParameters.isXcsrfEnabled){
			// Request method 1 fetches the token; other methods send the stored token and cookies
			if(mRequestMethod == 1){
				mHeaders.put("x-csrf-token", "Fetch");
				}
			else{
				// No token or cookies are sent until a non-empty token has been stored.
				if(!"".equals(xsrfToken)){
					mHeaders.put("x-csrf-token", xsrfToken);
					
					if(!setCookie.isEmpty())
					{
						// Stored cookies are joined with "; ", so "a=1" and "b=2" give "a=1; b=2".
						String cookies = setCookie.get(0);
						for(int i=1; i<setCookie.size(); ++i)
						{
							cookies += "; " + setCookie.get(i);
						}
						
						mHeaders.put("cookie", cookies);
					}
				}
			}
		}
		return mHeaders;
	}

	@Override
	public ISDMNetListener getListener() {
	    return mListener;
	}

	/**
	* @return passport: passport
	*
	*/
	@Override
	public String getPassport() 
	{
		return passport;	
	}

	@Override
	public int getPriority() {
	     return mPriority;
	}
	
	@Override
	public int getRequestMethod() {
	        return mRequestMethod;
	}
	
	@Override
	public String getRequestUrl() {
		return mUrl;
	}
	
	/**
	* @return Id: transId
	*
	*/
	@Override
	public String getTransId() 
	{
		return transId;
	}
	
	@Override
	public void setData(byte[] data) {
	  this.mData = data;
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
	  this.mHeaders = headers;
	}

	@Override
	public void setListener(ISDMNetListener listener) {
	  this.mListener = listener;
	}
	
	@Override
	public void setPriority(int priority) {
		this.mPriority = priority;
	}

	@Override
	public void setRequestMethod(int method) {
	  this.mRequestMethod = method;
	}

	@Override
	public void setRequestUrl(String url) {
	  this.mUrl = url;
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
	
	/**
	* To set Passport
	*/
	@Override
	public void setPassport(String aPassport) {
		    this.passport = aPassport;
	}

	/**
	 * To set transId
	 * @param aTransId
	 */
	@Override
	public void setTransId(String aTransId) {
		    this.transId= aTransId;
	}

	@Override
	public void setE2eRequest(Object request) {
	  	// Any object other than a RequestMessage fails here with a ClassCastException.
	  	this.iRequest = (RequestMessage)request;
	}

	@Override
	public RequestMessage getE2eRequest() {
	  return this.iRequest;
	}

	@Override
	public boolean isStreamEnabled() {
		return SDMBaseRequest.isStreamEnabled;
	}

	@Override
	public void setStreamEnabled(boolean enable2) {
		// The field is static, so this switches streaming for every SDMBaseRequest, not only this
		// one.
		SDMBaseRequest.isStreamEnabled = enable2;
	}

	@Override
	public InputStream getDataStream() {
	  return this.iStream;
	}

	@Override
	public void setDataStream(InputStream stream) {
	  this.iStream = stream;
	}
	
	public void setETag(String tag, int val){
		if(eTagMap!=null){
			// Only one conditional header is kept. The old one is cleared before the switch, so an
			// unknown val also removes it before the exception is thrown.
			eTagMap.clear();
		}
		switch(val)
		{
			case 1:eTagMap.put("If-Match", tag);
												break;
			case 2:eTagMap.put("If-None-Match", tag);
												break;
			case 3:eTagMap.put("If-Range", tag);
												break;
			default: throw new IllegalArgumentException("Unidentified header");
		}
	}
	
}
