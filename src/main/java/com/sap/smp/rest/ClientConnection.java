package com.sap.smp.rest;

import android.content.Context;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;

import unnamed.TransactionLogWriter;
import unnamed.TraceSession;

/**
 * SMP Client connection class to set the client configuration and the server host information.
 * It implements INetListener and ISDMNetListener. User can also set the trace level
 * according to the requirement and upload E2E traces.
 *
 */
public class ClientConnection implements INetListener, ISDMNetListener {

	private String m_applicationID = "";
	private String m_domain = "";
	private String m_SecurityConfig = "";
	private String serverHost = "";
	private String m_AppconnID = "";
	private SDMRequestManager reqMan;
	private ILogger defaultLogger;
	private RequestManager defaultRequestManager;
	private SDMLogger logger;
	private final Object lockObject = new Object();
	private SMPException smpException = null;
	private SMPException tempException = null;
	private boolean isBTXUpload ;
	
	/**
	  * This is  constructor of ClientConnection to set application id.
	 * @param context
	 * @param applicationID       - Represent the unique identifier for the application.
	 * @param domain            - Represent the application domain in relation to which the server connection will be established.
	 * @param SecurityConfig - Represent security configuration.
	 * @param defaultRequestManager
	 */
	public ClientConnection(Context context, String applicationID, String domain, String SecurityConfig,RequestManager defaultRequestManager) {
		// Any failure, including a null request manager, is only logged; if the logger is null
		// too, the catch block itself throws.
		try {
			m_applicationID = applicationID;
			m_domain = domain;
			m_SecurityConfig = SecurityConfig;
			this.defaultRequestManager = defaultRequestManager;
			defaultLogger = this.defaultRequestManager.getLogger();
			this.defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
			defaultLogger.v(PropertyID.SMP_REST_TAG, "inside ClientConnection Initialization");
		} catch (Exception e) {
			defaultLogger.e(PropertyID.SMP_REST_TAG, "Failed to initialize the ClientConnection");
			e.printStackTrace();
		}
	}

	/**
	  * This is  2nd constructor of ClientConnection to set application id.
	 * @param context
	 * @param applicationID       - Represent the unique identifier for the application.
	 * @param domain            - Represent the application domain in relation to which the server connection will be established.
	 * @param SecurityConfig - Represent security configuration.
	 * @param reqMan The reqMan is an instance of SDMRequestManager
	 */
	public ClientConnection(Context context, String applicationID, String domain, String SecurityConfig,SDMRequestManager reqMan) {
		try {
			m_applicationID = applicationID;
			m_domain = domain;
			m_SecurityConfig = SecurityConfig;
            this.reqMan = reqMan;
			logger = (SDMLogger) this.reqMan.getLogger();
			this.reqMan.getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
			logger.v(PropertyID.SMP_REST_TAG, "inside ClientConnection Initialization");
		} catch (Exception e) {
			logger.e(PropertyID.SMP_REST_TAG, "Failed to initialize the ClientConnection");
			e.printStackTrace();
		}
	}


	/**
	 * This is implemented method of ISDMNetListener error method and calling when request gets failed or any error occurs.
	 * @param request is an instance of ISDMRequest 
	 * @param response is an instance of ISDMResponse
	 * @param stateElement is an instance of ISDMRequestStateElement
	 */
	@Override
	public void onError(ISDMRequest request, ISDMResponse response,ISDMRequestStateElement stateElement) {
		try {
			String responseStr = "";
			if(response != null) {
				if(response.getEntity() != null) {
					responseStr = EntityUtils.toString(response.getEntity());
				}
				// An HTTP error is recorded during a BTX upload, with or without a body; a
				// failure with no response is recorded below as a network error.
				if(isBTXUpload) {
					setSmpException(new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() + ": " + responseStr));
				}
			} else if(stateElement != null) {
				setSmpException(new SMPException(stateElement.getErrorCode() + 80000, stateElement.getException().getMessage()));
			}
		}catch (Exception e) {
			// A failure while reading the body replaces any recorded error with one carrying only
			// the message, with error code 0.
			SMPException e1 = new SMPException(e.getMessage());
			setSmpException(e1);
		}
		// The waiting thread is woken whether or not reading the response failed, so
		// performRequest never stays blocked on an error path.
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	/**
	 * This is implemented method of INetListener error method and calling when request gets failed or any error occurs.
	 * @param request is an instance of IRequest
	 * @param response is an instance of IResponse
	 * @param stateElement is an instance of IRequestStateElement
	 */
	@Override
	public void onError(IRequest request, IResponse response,IRequestStateElement stateElement) {
		try {
			String responseStr = "";
			if(response != null) {
				if(response.getEntity() != null) {
					responseStr = EntityUtils.toString(response.getEntity());
				}
				if(isBTXUpload) {
					setSmpException(new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() + ": " + responseStr));
				}
			} else if(stateElement != null) {
				setSmpException(new SMPException(stateElement.getErrorCode() + 80000, stateElement.getException().getMessage()));
			}
		}catch (Exception e) {
			SMPException e1 = new SMPException(e.getMessage());
			setSmpException(e1);
		}
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	/**
	 * This is implemented method of INetListener onSuccess method and calling when request gets succeeded.
	 * @param request is an instance of IRequest 
	 * @param response is an instance of IResponse
	 */
	@Override
	public void onSuccess(IRequest request, IResponse response) {
		if(isBTXUpload) {
			defaultLogger.i("SMP", "BTX upload successful");
			isBTXUpload = false;
		}
		// Clears any error left from an earlier request so the waiting caller reads success.
		setSmpException(null);
		synchronized (lockObject) {
			lockObject.notify();
		}
	}
	
	/**
	 * This is implemented method of ISDMNetListener to define onSuccess method
	 * @param request is an instance of ISDMRequest
	 * @param response is an instance of ISDMResponse
	 */
	@Override
	public void onSuccess(ISDMRequest request, ISDMResponse response) {
		if(isBTXUpload) {
			getLogger().i("SMP", "BTX upload successful");
			isBTXUpload = false;
		}
		setSmpException(null);
		synchronized (lockObject) {
			lockObject.notify();
		}
		
	}
	
	/**
	 * Sends the request through the default RequestManager and blocks until a callback arrives.
	 * Requests whose method is not 1 are marked as core service requests before sending.
	 */
	private void performRequest(IRequest request) {
		request.setListener(this);
		try {
			if(request.getRequestMethod() != 1) request.setCoreServiceRequest(true);
			// The connectivity handler preference is set again before every request, not only in
			// the constructor, so the socket handler is in force at send time.
			defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e1) {
			e1.printStackTrace();
		}
    	synchronized (lockObject) {
			try {
				// The wait is on the same monitor the listener callbacks notify, so this blocks
				// the calling thread until onSuccess or onError runs. The request is sent while the
				// monitor is held, so a callback cannot notify before this thread waits; an
				// interrupt ends the wait silently.
				defaultRequestManager.makeRequest(request);
				lockObject.wait();
			} catch (InterruptedException e) {
			}
    }
	}
	
	/**
	 * Sends the request through the SDMRequestManager and blocks the caller the same way as the
	 * IRequest overload.
	 */
	private void performRequest(ISDMRequest request) {
		request.setListener(this);
		try {
			getRequestManager().getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		} catch (SDMPreferencesException e1) {
			e1.printStackTrace();
		}
    	synchronized (lockObject) {
			try {
				getRequestManager().makeRequest(request);
				lockObject.wait();
			} catch (InterruptedException e) {
			}
    }}
	
	/**
	 * Builds a single-part multipart/form-data body holding the current transaction log as a file
	 * named btx.xml, encoded as UTF-8. With boundary "B" the body is "--B\r\n", then the headers,
	 * a blank line, the data, "\r\n--B--\r\n".
	 */
	private static byte[] getMultipartBTXBody(String boundary){
		StringBuffer body	= new StringBuffer();
		body.append("--")
				.append(boundary)
				.append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"btx.xml\"")
				.append("\r\n")
				.append("Content-Type: text/plain")
				.append("\r\n")
				.append("\r\n")
				.append(new String(TransactionLogWriter.getInstance().getData(), Charset.forName("UTF-8")))
				.append("\r\n")
				.append("--")
				.append(boundary)
				.append("--")
				.append("\r\n");
		return String.valueOf(body).getBytes(Charset.forName("UTF-8"));
	}
	
	protected String getAppConnID() {
		return m_AppconnID;
	}
	

    /* Public method to set up the application connection ID header on the current route
     */
    public void setApplicationConnectionID(String AppconnID) {
    	m_AppconnID = AppconnID;
    	// The default RequestManager being non-null selects the request-library route; otherwise
    	// the sdmconnectivity route for the same host is used. Every route-related method picks
    	// its branch this way.
    	if(defaultRequestManager != null){
    		defaultLogger.v(PropertyID.SMP_REST_TAG, "inside setApplicationConnectionID");
    		try {
    			SUPRoute route = RouteManager.getRoute(serverHost);
    			// A null id removes the header, but an empty string is still sent as an empty
    			// header value.
    			if (m_AppconnID != null) {
    				route.setheaders("X-SUP-APPCID",m_AppconnID);
    			} else {
    				route.removeHeader("X-SUP-APPCID");
    			}
    			// The Cookie header is dropped whenever the connection id changes, so the old
    			// session cookie is not sent with the new id.
    			route.removeHeader("Cookie");    			
    		} catch (Exception e) {
    			defaultLogger.w(PropertyID.SMP_REST_TAG, "Error getting the route instance");
    		}
    	}else{
    	logger.v(PropertyID.SMP_REST_TAG, "inside setApplicationConnectionID");
    	try {
			com.sap.mobile.lib.sdmconnectivity.SUPRoute route=com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(serverHost);
				if (m_AppconnID != null) {
					route.setheaders("X-SUP-APPCID",m_AppconnID);
				} else {
					route.removeHeader("X-SUP-APPCID");
				}
				route.removeHeader("Cookie");
			} 
			catch (Exception e) 
			{
				logger.w(PropertyID.SMP_REST_TAG, "Error getting the route instance");
			}        			        		
    	}


    }

	public String getApplicationID() {
		return m_applicationID;
	}

	protected ILogger getDefaultLogger() {
		return defaultLogger;
	}
	
	public RequestManager getDefaultRequestManager() {
    	return defaultRequestManager;
    }

	public String getDomain() {
		return m_domain;
	}

	protected SDMLogger getLogger() {
		return logger;
	}

	public SDMRequestManager getRequestManager() {
		return reqMan;
	}

	public String getSecurityConfig() {
		return m_SecurityConfig;
	}

	public String getServerHost() {
		return serverHost;
	}

	protected SMPException getSmpException() {
		return smpException;
	}

	protected void setAppConnID(String connID) {
		m_AppconnID = connID;
	}

	protected void setApplicationID(String applicationID) {
		m_applicationID = applicationID;
	}
    
	public void setConnectionProfile(String serverURL) {
		if(defaultRequestManager != null) {
		SUPRoute route = RouteManager.getRoute(serverURL);
		if (m_domain != null) {
			route.setheaders("X-SUP-Domain",m_domain);
		}
		// An empty connection id is not put on the route here, unlike in the host/port overload,
		// which only skips null.
		if (m_AppconnID != null && !"".equals(m_AppconnID)) {
			route.setheaders("X-SUP-APPCID",m_AppconnID);
		}
		if (m_SecurityConfig != null) {
			route.setheaders("X-SUP-SC",m_SecurityConfig);
		}
		serverHost = serverURL;
		} else {
			com.sap.mobile.lib.sdmconnectivity.SUPRoute route=com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(serverURL);
			if (m_domain != null) {
				route.setheaders("X-SUP-Domain",m_domain);
			}
			if (m_AppconnID != null && !"".equals(m_AppconnID)) {
				route.setheaders("X-SUP-APPCID",m_AppconnID);
			}
			if (m_SecurityConfig != null) {
				route.setheaders("X-SUP-SC",m_SecurityConfig);
			}
			serverHost = serverURL;
		}
	}

	protected void setDefaultLogger(Logger mLogger) {
		defaultLogger = mLogger;
	}

	public void setDefaultRequestManager(RequestManager defaultRequestManager) {
		this.defaultRequestManager = defaultRequestManager;
	}

	protected void setDomain(String domain) {
		m_domain = domain;
	}

	protected void setLogger(SDMLogger mLogger) {
		logger = mLogger;
	}

	protected void setReqMan(SDMRequestManager mReqMan) {
		reqMan = mReqMan;
	}

	protected void setSecurityConfig(String securityConfig) {
		m_SecurityConfig = securityConfig;
	}
	

	
	protected void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	
	protected void setSmpException(SMPException mException) {
		this.smpException = mException;
	}
	
	public void setTraceLevel(int traceLevel) {
		// Any value other than the four defined levels falls back to the medium level instead of
		// being rejected.
		if(traceLevel == PropertyID.TrcLvl_HIGH || traceLevel == PropertyID.TrcLvl_LOW || traceLevel == PropertyID.TrcLvl_MEDIUM || traceLevel == PropertyID.TrcLvl_NONE) {
			TraceSession.getInstance().setSessionVersion(traceLevel);
		} else {
			TraceSession.getInstance().setSessionVersion(PropertyID.TrcLvl_MEDIUM);
		}
	}

	/**
	 * This method use to set connection profile with host, port suppath, schema id parameter and the http or https protocol
	 * @param isHttp true if http protocol else false if https protocol.
	 * @param hostname it contains server hostname or host IP.
	 * @param port it contains server port value.
	 * @param supPath of a server
	 * @param schemaID of a server, left out when empty or "0"
	 */

	public void setConnectionProfile(boolean isHttp, String hostname, String port, String supPath, String schemaID) {
		String protocol = "";
		if(isHttp) {
			protocol = "http://";
		} else {
			protocol = "https://";
		}
		if(port == null || "".equals(port)) {
		} else {
			hostname += ":"+port;
		}
		if(supPath != null && !"".equals(supPath)) {
			hostname += "/"+supPath;
		} 
		if(schemaID != null && !"".equals(schemaID) && !schemaID.equalsIgnoreCase("0")) {
			hostname += "/"+schemaID;
		}
		hostname = protocol + hostname;
		serverHost = hostname;
		if(defaultRequestManager != null) {
			SUPRoute route = RouteManager.getRoute(hostname);
			if (m_domain != null) {
				route.setheaders("X-SUP-Domain",m_domain);
			}
			if (m_AppconnID != null) {
				route.setheaders("X-SUP-APPCID",m_AppconnID);
			}
			if (m_SecurityConfig != null) {
				route.setheaders("X-SUP-SC",m_SecurityConfig);
			}
		} else {
			com.sap.mobile.lib.sdmconnectivity.SUPRoute route=com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(hostname);
			if (m_domain != null) {
				route.setheaders("X-SUP-Domain",m_domain);
			}
			if (m_AppconnID != null) {
				route.setheaders("X-SUP-APPCID",m_AppconnID);
			}
			if (m_SecurityConfig != null) {
				route.setheaders("X-SUP-SC",m_SecurityConfig);
			}
		}
	}
	
	public void startTrace() {
		try {
			// The trace session is named after the application connection id and started with the
			// application id, so both should be set before starting.
			TraceSession.getInstance().setApplicationName(m_AppconnID);
			TraceSession.getInstance().startSession(m_applicationID);
			// Only the logger family of the active request path gets its e2e step flag set.
			if(defaultLogger != null) {
				Logger.e2eStep = 1;
			} else {
				SDMLogger.e2eStep = 1;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopTrace() throws SMPException {
		try {
			TraceSession.getInstance().endSession();
			if(defaultLogger != null) {
				Logger.e2eStep = 0;
			} else {
				SDMLogger.e2eStep = 0;
			}
		} catch(Exception e) {
				e.printStackTrace();
				// Any failure ending the session is reported as tracing not started, whatever its
				// cause.
				throw new SMPException(SMPException.E2E_NOT_STARTED, "E2E tracing not started yet.");
		}
	}
	
	public void uploadTrace() throws SMPException {
		if(defaultRequestManager != null) {
			// Set before the request so the callbacks record the HTTP status and body as an error
			// and log success. Only onSuccess resets it, so after a failed upload it stays true.
			isBTXUpload = true;
			BaseRequest request = new BaseRequest(); 
			// The trace goes to serverHost + "/btx/" + applicationID + "/", so
			// setConnectionProfile must run first; otherwise serverHost is "" and the URL is
			// relative.
			request.setRequestUrl(getServerHost()+"/btx/"+getApplicationID()+"/");
			byte[] body = null;
			try {
				body = getMultipartBTXBody("----MyCustomBTXBoundary");
			} catch(Exception e) {
				e.printStackTrace();
				throw new SMPException(SMPException.BTX_UPLOAD_ERROR, "Error uploading E2E trace");
			}
			request.setData(body);
			request.setRequestMethod(2);
			Map<String,String> headerMap = new HashMap<String,String>();
			// This boundary must match the one passed to getMultipartBTXBody, or the server cannot
			// split the body.
			headerMap.put("Content-Type", "multipart/form-data; boundary=" + "----MyCustomBTXBoundary");
			request.setHeaders(headerMap);
			performRequest(request);
			// The outcome is read from shared state that the callbacks set; it is cleared before
			// rethrowing, so the next request starts with no stale error.
			if(getSmpException() != null) {
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}
		} else {
			isBTXUpload = true;
			SDMBaseRequest request = new SDMBaseRequest(); 
			request.setRequestUrl(getServerHost()+"/btx/"+getApplicationID()+"/");
			byte[] body = null;
			try {
				body = getMultipartBTXBody("----MyCustomBTXBoundary");
			} catch(Exception e) {
				e.printStackTrace();
				throw new SMPException(SMPException.BTX_UPLOAD_ERROR, "Error uploading E2E trace");
			}
			request.setData(body);
			request.setRequestMethod(2);
			Map<String,String> headerMap = new HashMap<String,String>();
			headerMap.put("Content-Type", "multipart/form-data; boundary=" + "----MyCustomBTXBoundary");
			request.setHeaders(headerMap);
			performRequest(request);
			if(getSmpException() != null) {
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}
		}
	}
}
