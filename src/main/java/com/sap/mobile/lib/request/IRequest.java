/*
 * Describes one queued HTTP call as a bean of paired getters and setters. It gives where the call
 * goes and how, the headers and body it carries, the cache and trace ids it is tagged with, its
 * priority and the listener that receives the outcome.
 */
package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * A request for the RequestManager queue: url, method (1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH),
 * headers, body and the listener that gets the answer.
 */
public interface IRequest extends Serializable {

	public String getBlobId();

	public void setBlobId(String blobId);

	public String getCacheEntryId();

	public void setCacheEntryId(String entryId);

	public String getCacheUrlKey();

	public void setCacheUrlKey(String cacheUrlKey);

	public String getRequestTAG();

	public void setRequestTAG(String requestTAG);

	public String getRequestUrl();

	public void setRequestUrl(String reqUrl);

	public int getRequestMethod();

	public void setRequestMethod(int reqMethod);

	public INetListener getListener();

	public void setListener(INetListener listener);

	public Map<String, String> getHeaders();

	public void setHeaders(Map<String, String> headers);

	public byte[] getData();

	public void setData(byte[] data);

	/**
	 * The body can also come from an InputStream, next to the byte array of getData, with
	 * isStreamEnabled as a separate flag.
	 */
	public InputStream getDataStream();

	public void setDataStream(InputStream iStream);

	public boolean isStreamEnabled();

	public void setStreamEnabled(boolean isStreamEnabled);

	public int getPriority();

	public void setPriority(int priority);

	public String getPassport();

	public void setPassport(String passport);

	public String getTransId();

	public void setTransId(String transId);

	public boolean isCoreServiceRequest();

	public void setCoreServiceRequest(boolean isCoreServiceRequest);

	public boolean isDeltaHandlingDisabled();

	/**
	 * Setter paired with isDeltaHandlingDisabled; passing true switches delta handling off for
	 * this request only.
	 */
	public void disableDeltaHandling(boolean flag);

	/**
	 * Has no setter here, so the value comes from the implementation alone.
	 */
	public boolean useCookies();
}
