/*
 * An IRequest that keeps only its bookkeeping values: listener, priority, cache URL key, request
 * tag, blob id, cache entry id, core-service flag and delta-handling flag. These are returned as
 * they were set. The stream, headers, body, method, URL, transaction id and passport setters store
 * nothing, and their getters return null, false or 0.
 */
package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.Map;

public class PushRequest implements IRequest{

    private static final long serialVersionUID = 1L;
    boolean isPersistRequest = false;
    /**
     * Marked transient, so serializing the request leaves the listener out and a deserialized copy
     * returns null from getListener.
     */
    private transient INetListener listener;
    private boolean isCoreServiceRequest = false;
    private String cacheUrlKey = null;
    private String requestTAG = null;
    String blobId;
    private String cacheEntryId = null;
    /**
     * Starts at 0 until setPriority is called.
     */
    private int priority;
    /**
     * Starts false, meaning delta handling stays on unless disableDeltaHandling(true) is called.
     */
    private boolean disableDeltaHandling = false;
/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setDataStream(java.io.InputStream)
 */

public  void setDataStream(InputStream fsData) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getDataStream()
 */

public  InputStream getDataStream() {
	// Always null, whatever setDataStream received, so callers get no stream from this request.
	return null;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setHeaders(java.util.Map)
 */

public  void setHeaders(Map<String, String> reqHeader) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getHeaders()
 */

public  Map<String, String> getHeaders() {
	// Returns null, not an empty map, so callers must check before iterating the headers.
	return null;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#isStreamEnabled()
 */

public  boolean isStreamEnabled() {
	return false;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setStreamEnabled(boolean)
 */

public  void setStreamEnabled(boolean mStreamEnabled) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getRequestMethod()
 */

public  int getRequestMethod() {
	// Always 0, whatever setRequestMethod was given.
	return 0;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setRequestMethod(int)
 */

public  void setRequestMethod(int reqMethod) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setData(byte[])
 */

public  void setData(byte[] reqData) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getData()
 */

public  byte[] getData() {
	// Always null; setData keeps no body.
	return null;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setListener(com.sap.mobile.lib.request.INetListener)
 */

public  void setListener(INetListener listener) {
    this.listener = listener;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getListener()
 */

public  INetListener getListener() {
	return listener;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setRequestUrl(java.lang.String)
 */

public  void setRequestUrl(String name) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getRequestUrl()
 */

public  String getRequestUrl() {
	// No URL is ever kept, so this is always null.
	return null;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getPriority()
 */

public  int getPriority() {
	return priority;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setPriority(int)
 */

public  void setPriority(int priority) {
	this.priority = priority;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#useCookies()
 */

public boolean useCookies()
{
	// Always false, so this request never asks for cookies.
	return false;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getCacheUrlKey()
 */

public String getCacheUrlKey(){
	return cacheUrlKey;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setCacheUrlKey(java.lang.String)
 */

public void setCacheUrlKey (String key){
	cacheUrlKey = key;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getRequestTAG()
 */

public String getRequestTAG(){
	return requestTAG;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setRequestTAG(java.lang.String)
 */

public void setRequestTAG (String rTag){
	 requestTAG=rTag;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getBlobId()
 */

public String getBlobId() {
    return blobId;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setBlobId(java.lang.String)
 */

public void setBlobId(String id) {
    blobId = id;

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getCacheEntryId()
 */

public String getCacheEntryId(){
    return cacheEntryId;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setCacheEntryId(java.lang.String)
 */

public void setCacheEntryId (String key){
    cacheEntryId = key;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#getTransId()
 */

public String getTransId() {
	// Always null; setTransId stores nothing.
	return null;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setTransId(java.lang.String)
 */

public void setTransId(String id) {


}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setPassport(java.lang.String)
 */

public void setPassport(String passport) {

}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#isCoreServiceRequest()
 */

public boolean isCoreServiceRequest() {
    return isCoreServiceRequest;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequest#setCoreServiceRequest(boolean)
 */

public void setCoreServiceRequest(boolean flag) {
    this.isCoreServiceRequest=flag;
}


	@Override
	public String getPassport() {
		// Always null; setPassport discards its argument.
		return null;
	}

	public void disableDeltaHandling(boolean disableDeltaHandling) {
		// Passing true turns delta handling off; isDeltaHandlingDisabled reports the stored value
		// unchanged.
		this.disableDeltaHandling = disableDeltaHandling;
	}

	public boolean isDeltaHandlingDisabled() {
		return this.disableDeltaHandling;
	}


}
