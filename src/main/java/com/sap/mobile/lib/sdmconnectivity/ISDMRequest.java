package com.sap.mobile.lib.sdmconnectivity;

import java.io.InputStream;
import java.util.Map;

/**
 * An HTTP request of the SDM request manager: URL, method, headers, body (bytes or a stream), priority, the listener told of the outcome, and its SAP passport and E2E trace message.
 */
@Deprecated
public interface ISDMRequest {

	String getRequestUrl();

	void setRequestUrl(String url);

	/**
	 * 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE.
	 */
	int getRequestMethod();

	/**
	 * Takes the codes listed on getRequestMethod. There is no PATCH code here, unlike IRequest.
	 */
	void setRequestMethod(int method);

	Map<String, String> getHeaders();

	void setHeaders(Map<String, String> headers);

	byte[] getData();

	void setData(byte[] data);

	boolean isStreamEnabled();

	void setStreamEnabled(boolean enable);

	InputStream getDataStream();

	void setDataStream(InputStream stream);

	int getPriority();

	void setPriority(int priority);

	ISDMNetListener getListener();

	void setListener(ISDMNetListener listener);

	String getPassport();

	void setPassport(String passport);

	String getTransId();

	void setTransId(String transId);

	/**
	 * Returned as Object, so callers cast it to the trace type they set.
	 */
	Object getE2eRequest();

	void setE2eRequest(Object request);

	boolean useCookies();
}
