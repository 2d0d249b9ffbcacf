/*
 * Fetches this connection's settings and customization bundles from the management server and
 * sends edits back, turning the asynchronous request manager into blocking calls. Each public call
 * builds a request for the default request manager when one exists, or else an SDM request, and
 * passes it to performRequest, which waits on lockObject. The onSuccess and onError callbacks fill
 * settingsMap or CustomizationBundle, record any failure in smpException and then notify, after
 * which the caller rethrows that failure as a new SMPException and clears it. Because that state
 * lives in instance fields and one lock is used, each instance handles one request at a time.
 */
package com.sap.smp.rest;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sybase.persistence.DataVault;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Contains URL related and push related methods that get configuration
 * properties and send and receive settings.
 */
public class AppSettings implements INetListener, ISDMNetListener
{
	/**
	 * Holds the parsed connection settings, keyed by names such as d:ProxyPushEndpoint. It is
	 * filled by the success callbacks and replaced wholesale by setConfigProperty.
	 */
	private HashMap<String, String> settingsMap;
	/**
	 * Carries the outcome from the callback thread to the waiting caller: null means success,
	 * otherwise it holds the error to rethrow.
	 */
	private SMPException smpException;
	/**
	 * Scratch slot that keeps the failure after smpException is cleared, so a new exception can be
	 * built from its code and message.
	 */
	private SMPException tempException;
	/**
	 * Receives the raw body of a customization download. If a response has no body, it keeps
	 * whatever an earlier download stored.
	 */
	private byte[] CustomizationBundle;
	/**
	 * Tells onSuccess to keep the body as bytes instead of parsing it as settings. It must be set
	 * before the request is sent.
	 */
	private boolean isCustomization = false;
	/**
	 * Monitor shared by performRequest, which waits on it, and the four callbacks, which notify
	 * it.
	 */
	private Object lockObject;
	private ClientConnection clientConnection;
	/**
	 * Static table of the keys setConfigProperty accepts, mapped to the m:type written on each
	 * element. An empty value means no type attribute.
	 */
	private static HashMap<String, String> editable_hashmap = new HashMap<String,String>();
	
	/**
	 * The connection supplies host, application id, connection id, request managers and loggers.
	 * Nothing is fetched until a getter is called.
	 */
	public AppSettings(ClientConnection clientConnection)
	{
		super();
		lockObject = new Object();
		settingsMap = new HashMap<String, String>();
		smpException = null;
		this.clientConnection = clientConnection;
	}
	
	/**
	 * Gets the application endpoint for all feed data requests.
	 * 
	 * @return the application endpoint
	 */
	public String getApplicationEndPoint()
	{
		// With host "host" and application "app" the result is "host/app/", trailing slash
		// included.
		return clientConnection.getServerHost() + "/" + clientConnection.getApplicationID() + "/";
	}

	/**
	 * Gets the value of a configuration property.
	 * 
	 * @param key
	 *            Name of a configuration property.
	 * @return The value of the configuration property.
	 * @throws SMPException
	 */
	public Object getConfigProperty(String key) throws SMPException
	{
		// An empty or null key is rejected before any network call, with error code 70000.
		if (key == null || "".equals(key))
		{
			// The default logger is used when present, and the connection's other logger
			// otherwise; the same fallback is used for the missing-key case below.
			if (clientConnection.getDefaultLogger() != null)
				clientConnection.getDefaultLogger().e("SMP_REST", "Key is null");
			else 
				clientConnection.getLogger().e("SMP_REST", "Key is null");
			throw new SMPException(70000, "Key is null");
		}
		// Settings are fetched from the server on every lookup, so each call costs one blocking
		// round trip.
		getSettings();
		// A key that the server did not return fails with code 70006 instead of returning null.
		if (settingsMap.containsKey(key))
		{
			return settingsMap.get(key);
		}
		else
		{
			if (clientConnection.getDefaultLogger() != null)
				clientConnection.getDefaultLogger().e("SMP_REST", "Key not found");
			else 
				clientConnection.getLogger().e("SMP_REST", "Key not found");
			throw new SMPException(70006, "Key not found");
		}
	}

	/**
	 * Gets a Map that contains configuration properties, specific to a
	 * particular application.
	 * 
	 * @return Map of key-value pairs.
	 * @throws SMPException
	 */
	public HashMap<String, String> getConfigPropertyMap() throws SMPException
	{
		// The returned object is the instance's own settingsMap, not a copy, so it is the same map
		// that later fetches write into.
		getSettings();
		return settingsMap;
	}

	/**
	 * Gets a customization file from the Management server.
	 * 
	 * @param xmlFileName
	 *            Customization file name
	 * @return Byte array (customization) for the xmlFileName parameter.
	 * @throws SMPException
	 */
	public byte[] getCustomizationResourceBundle(String xmlFileName) throws SMPException
	{
		String requestUrl;
		// Set before the request so that onSuccess stores the body bytes instead of parsing them
		// into settingsMap.
		isCustomization = true;
		if(clientConnection.getDefaultRequestManager()!=null)
		{
			
			// For host "host", application "app" and file "x.xml" the URL is
			// "host/bundles/app/x.xml".
			requestUrl = clientConnection.getServerHost()
					+ "/bundles/" + clientConnection.getApplicationID() + "/" + xmlFileName;
			BaseRequest request = new BaseRequest();
			request.setRequestUrl(requestUrl);
			request.setRequestMethod(1);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml;charset=utf-8");
			request.setHeaders(headers);
	
			performRequest(request);
			// Reset here as well as in onSuccess, because the error path never clears it.
			isCustomization = false;
			if (getSmpException() != null)
			{
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}
			// The error from the callback, if any, has been turned into a thrown SMPException
			// above; otherwise the bytes from onSuccess are returned.
			return CustomizationBundle;
		}
		else
		{
			requestUrl = clientConnection.getServerHost()
					+ "/bundles/" + clientConnection.getApplicationID() + "/" + xmlFileName;
            // The SDM branch builds the same URL and headers but is sent through the SDM request
            // manager.
            SDMBaseRequest sdmRequest = new SDMBaseRequest();
			sdmRequest.setRequestUrl(requestUrl);
			sdmRequest.setRequestMethod(1);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml;charset=utf-8");
			sdmRequest.setHeaders(headers);
			performRequest(sdmRequest);
			isCustomization = false;
			if (getSmpException() != null)
			{
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}
			return CustomizationBundle;
		}
	}

	/**
	 * Reads one settings value as an integer without fetching. A missing or empty value gives
	 * null, "30" gives 30, and "abc" raises an SMPException naming the key.
	 */
	private Integer getPolicyItemIntValue(String key) throws SMPException
	{
		String myInteger = settingsMap.get(key);
		Integer value = null;
		if (myInteger != null && myInteger.length() > 0)
		{
			try
			{
				value = Integer.parseInt(myInteger);
			}
			catch (NumberFormatException e)
			{
				throw new SMPException("Failed to parse password policy item '" + key + "'. " + e.getMessage(),
						e);
			}
		}
		return value;
	}
	
	/**
	 * Turns the asynchronous request manager into a blocking call. The request is sent while
	 * lockObject is held and the calling thread then waits on it until onSuccess or onError calls
	 * notify, so a callback cannot notify before the wait starts.
	 * An interrupt ends the wait silently, and the caller then reads whatever smpException holds.
	 */
	private void performRequest(IRequest request)
	{
		request.setListener(this);
		try {
			// anything other than GET is sent as a core service request
			if (request.getRequestMethod() != 1)
				request.setCoreServiceRequest(true);
			// The connectivity handler preference is written before every request. A
			// PreferencesException is only printed, and the request is still sent.
			clientConnection.getDefaultRequestManager().getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
		}
		catch (PreferencesException e)
		{
			e.printStackTrace();
		}
		synchronized (lockObject)
		{

			try
			{
				clientConnection.getDefaultRequestManager().makeRequest(request);
				lockObject.wait();
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * Same blocking pattern as the other performRequest, but through the SDM request manager and
	 * its own preference key.
	 */
	private void performRequest(ISDMRequest request)
	{
		request.setListener(this);
		try {
			clientConnection.getRequestManager().getPreferences() .setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		}
		catch (SDMPreferencesException e)
		{
			e.printStackTrace();
		}
		synchronized (lockObject)
		{
			try
			{
				clientConnection.getRequestManager().makeRequest(request);
				lockObject.wait();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Gets application specific password policy properties from the settings
	 * Map.
	 * 
	 * @return DVPasswordPolicy object containing the password policy settings.
	 * @throws SMPException
	 */
	public DataVault.DVPasswordPolicy getPasswordPolicy() throws SMPException
	{
		// Settings are fetched first, because getPolicyItemIntValue reads settingsMap without
		// fetching.
		getSettings();
		// Each policy field is set only when its key is present and non-empty, so absent keys keep
		// the object's defaults.
		DataVault.DVPasswordPolicy passwordPolicy = new DataVault.DVPasswordPolicy();
		Integer myInteger = getPolicyItemIntValue("d:PasswordPolicyExpiresInNDays");
		if (myInteger != null)
			passwordPolicy.setExpirationDays(myInteger);
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other non-empty
		// text, such as "yes", sets false.
		String booleanString = settingsMap.get("d:PasswordPolicyDigitRequired");
		if (booleanString != null && booleanString.length() > 0)
			passwordPolicy.setHasDigits(Boolean.parseBoolean(booleanString));
		booleanString = settingsMap.get("d:PasswordPolicyLowerRequired");
		if (booleanString != null && booleanString.length() > 0)
			passwordPolicy.setHasLower(Boolean.parseBoolean(booleanString));
		booleanString = settingsMap.get("d:PasswordPolicySpecialRequired");
		if (booleanString != null && booleanString.length() > 0)
			passwordPolicy.setHasSpecial(Boolean.parseBoolean(booleanString));
		booleanString = settingsMap.get("d:PasswordPolicyUpperRequired");
		if (booleanString != null && booleanString.length() > 0)
			passwordPolicy.setHasUpper(Boolean.parseBoolean(booleanString));
		booleanString = settingsMap.get("d:PasswordPolicyDefaultPasswordAllowed");
		if (booleanString != null && booleanString.length() > 0)
			passwordPolicy.setIsDefaultPasswordAllowed(Boolean.parseBoolean(booleanString));
		myInteger = getPolicyItemIntValue("d:PasswordPolicyLockTimeout");
		if (myInteger != null)
			passwordPolicy.setLockTimeout(myInteger);
		myInteger = getPolicyItemIntValue("d:PasswordPolicyMinLength");
		if (myInteger != null)
			passwordPolicy.setMinLength(myInteger);
		myInteger = getPolicyItemIntValue("d:PasswordPolicyMinUniqueChars");
		if (myInteger != null)
			passwordPolicy.setMinUniqueChars(myInteger);
		myInteger = getPolicyItemIntValue("d:PasswordPolicyRetryLimit");
		if (myInteger != null)
			passwordPolicy.setRetryLimit(myInteger);
		return passwordPolicy;
	}
	
	/**
	 * Gets the configured endpoint for proxy push feature
	 * 
	 * @return the endpoint for proxy push.
	 * @throws SMPException
	 */
	public String getPushEndPoint() throws SMPException
	{
		return (String) getConfigProperty("d:ProxyPushEndpoint");
	}
	
	/**
	 * Gets a specific connection's settings from the Management server and
	 * appends the connection id to the proxy push endpoint.
	 * 
	 * @throws SMPException
	 */
	protected void getSettings() throws SMPException
	{
		// For host "host", application "app" and connection "42" the URL is
		// "host/odata/applications/v1/app/Connections('42')".
		String requestUrl = clientConnection.getServerHost() + "/odata/applications/v1/"
				+ clientConnection.getApplicationID() + "/Connections('" + clientConnection.getAppConnID() + "')";
		
		// The default request manager is preferred whenever it exists; the SDM manager is used
		// only when it is null.
		if(clientConnection.getDefaultRequestManager() != null)
		{

			BaseRequest request = new BaseRequest();
			request.setRequestUrl(requestUrl);
			request.setRequestMethod(1);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);
			// Only the default request path disables delta handling; the SDM request has no such
			// call.
			request.disableDeltaHandling(true);
			performRequest(request);
		}
		else
		{
			SDMBaseRequest sdmRequest = new SDMBaseRequest();
			sdmRequest.setRequestUrl(requestUrl);
			sdmRequest.setRequestMethod(1);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");
			sdmRequest.setHeaders(headers);
			performRequest(sdmRequest);
		}
		
        // The failure is cleared before being rethrown so that the next call does not see a stale
        // error.
        if (getSmpException() != null)
		{
			tempException = getSmpException();
			setSmpException(null);
			throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
		}
		// Appends "/<appConnID>/" to the stored endpoint once, for example "host/push" becomes
		// "host/push/42/". If the key is missing, nothing is stored.
		String temppush = settingsMap.get("d:ProxyPushEndpoint");
		String connSuffix = "/" + clientConnection.getAppConnID() + "/";
		if (temppush != null && !temppush.endsWith(connSuffix))
			settingsMap.put("d:ProxyPushEndpoint", temppush + connSuffix);
		
	}

	/**
	 * Read by the waiting thread after performRequest returns; written by the callbacks.
	 */
	protected SMPException getSmpException()
	{
		return smpException;
	}

	protected void setSmpException(SMPException smpException)
	{
		this.smpException = smpException;
	}

	/**
	 * Handles error from the connectivity call. Sets the SMPException object
	 * with the error from the asynchronous call.
	 * 
	 * @param request
	 *            The request.
	 * @param response
	 *            The response.
	 * @param requestStateElement
	 *            The request state element.
	 */
	public void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement)
	{
		// A non-null response turns into an SMPException carrying the HTTP status code and
		// "reason: body". For example, 404 with reason "Not Found" and body "x" gives "Not Found:
		// x".
		String message = "";
	
		if(response != null)
		{
			if(response.getEntity()!=null)
			{
				try {
					message =  EntityUtils.toString(response.getEntity());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// If reading the body fails, message stays empty and the text becomes "Not Found: ".
			setSmpException(new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()+ ": " + message));

		}
		else if(requestStateElement != null)
		{
			// Without a response, the state element's error code is offset by 80000, so code 5
			// becomes 80005. The message is null when no exception is attached.
			setSmpException(new SMPException(80000+requestStateElement.getErrorCode(), requestStateElement.getException() == null ? null : requestStateElement.getException().getMessage()));
				
		}
		// Notify runs after smpException is set so that the woken caller sees the error. If both
		// response and state element are null, smpException keeps its previous value.
		synchronized (lockObject)
		{
			lockObject.notify();
		}
	}
	
	/**
	 * Mirrors the IRequest onError for SDM requests, with the same codes and message format.
	 */
	public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement requestStateElement)
	{
		String message = "";
	
		if(response != null)
		{
			if(response.getEntity()!=null)
			{
				try {
					message =  EntityUtils.toString(response.getEntity());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			setSmpException(new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()+ ": " + message));

		}
		else if(requestStateElement != null)
		{
			setSmpException(new SMPException(80000+requestStateElement.getErrorCode(), requestStateElement.getException() == null ? null : requestStateElement.getException().getMessage()));
				
		}
		synchronized (lockObject)
		{
			lockObject.notify();
		}
	}
	
	/**
	 * Handles success from the connectivity call.
	 * 
	 * @param request
	 *            The original HTTPRequest.
	 * @param response
	 *            The HTTP response.
	 */
	public void onSuccess(IRequest request, IResponse response)
	{
		String message;
		try
		{
			if(response != null && response.getEntity()!=null)
			{
				// The flag picks where the body goes: bytes for a customization download, or
				// parsed into settingsMap for a settings fetch.
				if(isCustomization)
				{
					CustomizationBundle = EntityUtils.toByteArray(response.getEntity());
					isCustomization = false;
				}	
				else
				{
					message = EntityUtils.toString(response.getEntity());
					SMPParser smpParser = new SMPParser();
					if (message != null && !message.equals(""))
						smpParser.parseXmlFile(message, settingsMap);
				}
			}
			// Success clears any earlier error, so the caller's null check passes.
			setSmpException(null);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			setSmpException(new SMPException(e.getMessage()));
		}
		catch (IOException e)
		{
			setSmpException(new SMPException(e.getMessage()));
		}
		// Notify comes last, after all state is written, so the woken caller reads the finished
		// result.
		synchronized (lockObject)
		{
			lockObject.notify();
		}
	}

	

	/**
	 * Mirrors the IRequest onSuccess for SDM responses: same flag handling, parsing and notify.
	 */
	public void onSuccess(ISDMRequest request, ISDMResponse response)
	{
		String message;
		try
		{
			if(response != null && response.getEntity()!=null)
			{
				if(isCustomization)
				{
					CustomizationBundle = EntityUtils.toByteArray(response.getEntity());
					isCustomization = false;
				}	
				else
				{
					message = EntityUtils.toString(response.getEntity());
					SMPParser smpParser = new SMPParser();
					if (message != null && !message.equals(""))
						smpParser.parseXmlFile(message, settingsMap);
				}
			}
			setSmpException(null);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			setSmpException(new SMPException(e.getMessage()));
		}
		catch (IOException e)
		{
			setSmpException(new SMPException(e.getMessage()));
		}
		synchronized (lockObject)
		{
			lockObject.notify();
		}
	}
	
	/**
	 * The Settings Map contains configuration properties for a specific
	 * connection. Calling the setConfigProperty method lets you update the
	 * Settings Map with new key-value pairs.
	 * 
	 * @param UpdateSettings
	 *            Map of key-value pairs for configuration properties.
	 * @throws SMPException
	 */
	public void setConfigProperty(HashMap<String, String> UpdateSettings) throws SMPException
	{
		
		
		// The caller's map becomes settingsMap before validation, so it stays installed even when
		// the update is rejected below.
		settingsMap = UpdateSettings;
		
		// Builds an Atom entry whose m:properties block lists each setting. The updated element
		// holds the raw millisecond count from System.currentTimeMillis.
		String xmlFileString = "<?xml version='1.0' encoding='utf-8'?>\n"
							   + "<entry xmlns=\"http://www.w3.org/2005/Atom\""
							   + "\nxmlns:d=\"" + "http://schemas.microsoft.com/ado/2007/08/dataservices" + "\"\n"
					           + "xmlns:m=\"" + "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" +"\">"  
							   + "\n<title type=\"text\"/>" + "\n<updated>" 
							   + System.currentTimeMillis()
			                   + "</updated>" + "\n<author><name/></author>\n" +
			                   "<category term=\"applications.Connection\" scheme=\"" 
							   + "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" + "\"/>\n"
			                   + "<content type=\"application/xml\">\n<m:properties>\n";
		
		boolean wrongKey = false;
		
		// HashMap iteration order is unspecified, so the order of the property elements can vary
		// between calls.
		for(Map.Entry<String, String> entry : settingsMap.entrySet() )
		{
			if( editable_hashmap.containsKey(entry.getKey()))
			{
				xmlFileString = xmlFileString  + "<" + entry.getKey() ;
				// Keys listed with an empty type are written without m:type, as for d:DeviceModel,
				// while d:ApnsAlerts becomes <d:ApnsAlerts m:type="Edm.Boolean">.
				if(editable_hashmap.get(entry.getKey()) != "")
					xmlFileString = xmlFileString  +   " m:type=\"" + editable_hashmap.get(entry.getKey()) + "\"" ;
				// Values are escaped before they are inserted into the XML.
				xmlFileString += ">" + escapeXml(entry.getValue()) + "</" + entry.getKey() + ">\n";
			}
			else
			{
				wrongKey = true;
				break;
			}
		}
		
		// One unknown key rejects the whole update with code 70008 before anything is sent.
		if(wrongKey)
		{
			throw new SMPException(70008, "Update Settings consists wrong or read-only fields.");
		}
		else
		{
			xmlFileString += "</m:properties>\n" + "</content>\n" + "</entry>\n" ;
			String requestUrl = clientConnection.getServerHost() + "/odata/applications/v1/" + clientConnection.getApplicationID() + "/Connections('"+ clientConnection.getAppConnID() +"')";

			// The default path adds an X-HTTP-METHOD header naming MERGE, so the server applies
			// only the listed properties.
			if(clientConnection.getDefaultRequestManager() != null)
			{
				BaseRequest request = new BaseRequest();
				request.setRequestUrl(requestUrl);
				request.setData(xmlFileString.getBytes(Charset.forName("UTF-8")));
				request.setRequestMethod(2);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/atom+xml;charset=utf-8");
				headers.put("X-HTTP-METHOD", "MERGE");
				request.setHeaders(headers);
				performRequest(request);
			}
			else
			{
				// The SDM path uses a different request method code and sends no X-HTTP-METHOD
				// header.
				SDMBaseRequest sdmRequest = new SDMBaseRequest();
				sdmRequest.setRequestUrl(requestUrl);
				sdmRequest.setData(xmlFileString.getBytes(Charset.forName("UTF-8")));
				sdmRequest.setRequestMethod(3);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/atom+xml;charset=utf-8");
				sdmRequest.setHeaders(headers);
				performRequest(sdmRequest);
			
			}
			
			// As in the other calls, the callback's error is cleared and rethrown as a new
			// SMPException.
			if (getSmpException() != null)
			{
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}	
		}
	}
	
	
	/**
	 * Ampersand is replaced first so that the entities added later are not escaped twice; "a<b&c"
	 * becomes "a&lt;b&amp;c". Null is returned as is, and string concatenation then writes it as
	 * the text null.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	// Hard coded the list of editable values
	static
	{
		// Keys are written with their d: prefix, exactly as they appear in settingsMap after a
		// fetch.
		editable_hashmap.put("d:ApnsPushEnable", "Edm.Boolean");
		editable_hashmap.put("d:ApnsAlerts", "Edm.Boolean");
		editable_hashmap.put("d:ApnsBadges", "Edm.Boolean");
		editable_hashmap.put("d:ApnsSounds", "Edm.Boolean");
		editable_hashmap.put("d:ApnsDeviceToken", "");
		editable_hashmap.put("d:ApplicationVersion", "");
		editable_hashmap.put("d:BlackberryPushEnabled", "Edm.Boolean");
		editable_hashmap.put("d:BlackberryDevicePin", "");
		editable_hashmap.put("d:BlackberryBESListenerPort", "Edm.Int32");
		editable_hashmap.put("d:AndroidGcmPushEnabled", "Edm.Boolean");
		editable_hashmap.put("d:AndroidGcmRegistrationId", "");
		editable_hashmap.put("d:DeviceIMSI", "");
		editable_hashmap.put("d:DevicePhoneNumber", "");
		editable_hashmap.put("d:ClientSdkVersion", "");
		editable_hashmap.put("d:CustomCustom1", "");
		editable_hashmap.put("d:CustomCustom2", "");
		editable_hashmap.put("d:CustomCustom3", "");
		editable_hashmap.put("d:CustomCustom4", "");
		editable_hashmap.put("d:DeviceModel", "");
		editable_hashmap.put("d:DeviceType", "");
		editable_hashmap.put("d:DeviceSubType", "");
		editable_hashmap.put("d:CapabilitiesPasswordPolicy", "Edm.Boolean");
	}
}
