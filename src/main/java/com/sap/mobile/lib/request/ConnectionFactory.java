package com.sap.mobile.lib.request;

import android.os.Build;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import unnamed.OperationType;
import unnamed.PerformanceAgent;
import unnamed.PerformanceAgentImpl;
import unnamed.TransactionLogWriter;

/**
 * Builds an HttpClient per request and runs one request per makeRequest call, listening for proxy
 * preference changes. mLogger and mRequestManager are static, so every instance and the static
 * getHttpClient use those of the most recently constructed instance.
 */
public class ConnectionFactory implements IPreferenceChangeListener {
	/**
	 * The log tag that is used throughout this class and subclasses that is used
	 * for logging statements
	 */
	private static final String TAG = "Connectivity";

	/**
	 * Static and overwritten by each constructor; getHttpClient fails with NullPointerException if
	 * no instance has been constructed yet.
	 */
	private static IRequestManager mRequestManager = null;

	private static ILogger mLogger = null;

	PerformanceAgent performanceTracker;

	/** Holds the headers that will be sent with the request */
	private final Hashtable<String, String> request_headers = new Hashtable<String, String>();

	/**
	 * Method code set by setRequestMethod: 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH. Any other
	 * value, including this -1 default, makes makeRequest throw HttpException.
	 */
	private int requestMethod = -1;

	/**
	 * The actual proxy host that has been previously set by a user by
	 * {@link #onPreferenceChanged(String, Object)} from
	 * the preference change notification.
	 */
	private String mProxyHost = "";

	/**
	 * The actual proxy port that has been previously set by a user by
	 * {@link #onPreferenceChanged(String, Object)} from
	 * the preference change notification.
	 */
	private int mProxyPort = 0;

	/**
	 * The Preferences to get the information about the "CONNECTIVITY_PROXY_HOST" and
	 * the "CONNECTIVITY_PROXY_PORT" preferences.
	 */
	private IPreferences mPreferences = null;
	
	/**
	 * To get the bypass Proxy option
	 */
	private String BypassProxy= "bypass";		

	/** Is PerformanceLogging enabled?		 */	
	protected boolean isPerformanceLoggingEnabled = false;
	
	/** The log tag that is used throughout this class and 
	 * subclasses that is used for performance logging statements		 */
	private final String PERFORMANCE_TAG = "PERF";
	
	
	/**
	 * The Constructor.
	 *            
	 * 
	 * @param logger
	 *            The logger.
	 * @param requestManager
	 *            The request manager. See
	 *            {@link Request} for more information
	 * @param preferences
	 *            The preferences.
	 * 
	 */
	public ConnectionFactory(
			ILogger logger,
			IRequestManager requestManager,
			IPreferences preferences) {
		// Check logger
		if (logger == null) {
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}		
		
		
		// Check Request Manager
		if (requestManager == null) {
			throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
		}
		// The statics are assigned before the preferences check, so a null preferences argument
		// still replaces the shared logger and request manager before the exception is thrown.
		mLogger  = logger;		
		mRequestManager =  requestManager;
		isPerformanceLoggingEnabled = mRequestManager.isPerformanceLoggingEnabled();
		
		mPreferences = preferences;
		
		// Check Preferences
		if (mPreferences == null) {
			throw new IllegalArgumentException("Argument 'preferences' must not be null.");
		}
		
		// Register the preference change listener
		mPreferences.registerPreferenceChangeListener(
				"CONNECTIVITY_PROXY_HOST", this);
		
		mPreferences.registerPreferenceChangeListener(
				"CONNECTIVITY_PROXY_PORT", this);
		
		// LOG_LEVEL notifications are received, but onPreferenceChanged only acts on the two proxy
		// keys.
		mPreferences.registerPreferenceChangeListener(
				"LOG_LEVEL", this);
		
		
		// Reads stop at the first failure and later fields keep their defaults. If the port read
		// throws, mProxyHost is already set but mProxyPort stays 0, which disables the explicit
		// proxy in makeRequest.
		try {
			// Get the current preferences values
			mProxyHost = mPreferences.getStringPreference(
					"CONNECTIVITY_PROXY_HOST");
			mProxyPort = mPreferences.getIntPreference(
					"CONNECTIVITY_PROXY_PORT");
			BypassProxy = mPreferences.getStringPreference(
					"BYPASS_PROXY");
			
		}
		catch (PreferencesException err) {
			// Log an error
			mLogger.e(TAG, "Preferences error!", err);
		} catch (Exception e) {
			mLogger.w(TAG, "Error regarding getting preferences!",e);
		}
				
	}
	
	/**
	 * Returns a new client on every call, or null for a null URL or when the HTTPS socket factory
	 * cannot be set up.
	 */
	public static DefaultHttpClient getHttpClient(String url) {
		
		if(url == null) return null;
        // Log level 1 or below turns on elapsed-time logging.
        final boolean isPerToolActive = (mLogger.getLogLevel() <= 1);
    	
    	long millis = 0; 
    	if(isPerToolActive){
			// get System millisec for computing the elapsed time 
			millis = System.currentTimeMillis();  
    	}

        ILogger logger = ((RequestManager) mRequestManager).getLogger();
        		
		final IConnectivityParameters connectivityParameters = mRequestManager.getConnectivityParameters();
				
		/********************************
		 * START Set HttpParams 
		 *******************************/
		// Create and initialize HTTP parameters
		BasicHttpParams params = new BasicHttpParams();
				
		// set the preference
		Preferences pref = (Preferences) ((RequestManager) mRequestManager).getPreferences();		
		// If a timeout preference fails, that timeout and any not yet set keep the HttpClient
		// defaults.
		try {
			Integer connection = (Integer)pref.getIntPreference(
						"CONNECTIVITY_CONNECTION_TIMEOUT");
			HttpConnectionParams.setConnectionTimeout(params, connection.intValue());
			
			Integer socketConnection = (Integer)pref.getIntPreference(
					"CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT");
			HttpConnectionParams.setSoTimeout(params, socketConnection.intValue());
	
		} catch (PreferencesException e) {
			mLogger.e(TAG, "Error getting timeout preferences", e);
		}
		
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams.setHttpElementCharset(params, "ISO-8859-1");
		
		// Set the specified user agent and register standard protocols.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Now its a browser request
		HttpProtocolParams.setUserAgent(params, System.getProperty("http.agent"));
		if (!connectivityParameters.isAutoRedirectEnabled())
			HttpClientParams.setRedirecting(params, false);	
				
		// explicitly set the DefaultHttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		/********************************
		 * END Set HttpParams 
		 *******************************/
		
		ConnectionProtocolEnum protocol = url.startsWith("https") ? 
									ConnectionProtocolEnum.HTTPS :
									ConnectionProtocolEnum.HTTP;
		int port = 0;
		
		
		// Parse the port from the URL
		int posPort = url.indexOf(":", 9);
		int posSlash = url.indexOf(
											"/", 
											posPort);
		String sPort = "";
		try{
			sPort = url.substring( posPort + 1, posSlash);
		}
		catch(IndexOutOfBoundsException e){
			//nothing in catch
		}// end of catch

		
		if(!"".equals(sPort)){
			try {			
				port = new Integer(sPort).intValue();
			}catch(NumberFormatException e){
				//nothing in catch
			}
		}
		// port oder protokoll nicht eindeutig, dann default 
		if( port == 0){
			try {
					port = (protocol == ConnectionProtocolEnum.HTTPS ?											
											((Integer)pref.getIntPreference(
													"CONNECTIVITY_HTTPS_PORT")
											).intValue() :
											((Integer)pref.getIntPreference(
													"CONNECTIVITY_HTTP_PORT") 
											).intValue());
			} catch (PreferencesException e) {
				// port will still be 0 therefore choose default ports
				logger.w(TAG, (protocol == ConnectionProtocolEnum.HTTPS ? 443 : 1080) + " should always be an Integer value", e);
				port = (protocol == ConnectionProtocolEnum.HTTPS ? 443 : 1080);										
			}
		}	

		if (protocol == ConnectionProtocolEnum.HTTPS) {
			mLogger.d(TAG, "HTTPS protocol.");			
			try {
				// A custom socket factory is registered only when trust managers exist, an app
				// listener is set, or the device runs API 14 or higher. Otherwise the client's
				// built-in https scheme is used.
				if( ((RequestManager) mRequestManager).getConnectivityParameters().getTrustManagers() != null || 
					 HttpsTrustManager.s_oAppListener != null || Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH
				)
				{					
					mLogger.i(TAG, "Initializing socket factory, server certificate not provided in the application");
					
					Boolean isSniTlsFactoryEnabled = (Boolean)pref.getBooleanPreference("REQUEST_ENABLE_SNI_TLS_FACTORY");
					
					SocketFactory sslSocketFactory;
					// A missing or false REQUEST_ENABLE_SNI_TLS_FACTORY preference selects
					// TrustSAPSSLSocketFactory.
					if((isSniTlsFactoryEnabled ==null)||(isSniTlsFactoryEnabled.equals(false))){
						sslSocketFactory = new TrustSAPSSLSocketFactory (null, null, mRequestManager);
					}
					else{
						sslSocketFactory = new InternalTlsSocketFactory(mRequestManager);
					
					}
					//create a Scheme to register to a SchemeRegistry
					Scheme scheme = new Scheme(protocol.toString(), sslSocketFactory, port);					
					httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
				}					
			} catch (Exception e) {
				logger.e("ConnectionFactory", "SAPSSLSocketFactory error", e);
				return null;
			}
		}
		// Credentials are set only when both name and password are non-null. They are offered
		// only to the host named in the URL.
		if ( (connectivityParameters.getUserName() != null) && (connectivityParameters.getUserPassword() != null)){
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(URI.create(url).getHost(), AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(
							connectivityParameters.getUserName(),
							connectivityParameters.getUserPassword()));
		}					
		
		if(mLogger.getLogLevel() <= 1){
		// print out the elapsed time 
			millis = System.currentTimeMillis() - millis;  
			mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in "+millis+"ms");
    	}
		
		return httpClient;
	}

	/**
	 * Clears headers set before via 'setConnectionHeader'. See
	 * setConnectionHeader for more information.
	 */
	public void clearHeaders() {
		this.request_headers.clear();
	}
	
	/**
	 * close, does nothing
	 */
	public void close() {
		
	}
	
	/**
	 * Makes the HTTP request and returns the response.
	 * Checked exceptions of the request are rethrown unchanged.
	 * 
	 * @return The response object.
	 */
	public HttpResponse makeRequest(String url, byte[] postDataBuffer) throws java.io.IOException
	{
		// Wraps the whole body so that checked exceptions such as HttpException,
		// URISyntaxException and IOException pass through sneakyThrow unchanged; only IOException is
		// declared.
		try {
        
		if (url == null)
			return null;
		
		final boolean isPerToolActive = mLogger.getLogLevel() <= 1; 
		long millis = 0; 
    	if(isPerToolActive){
			// get System millisec for computing the elapsed time 
			millis = System.currentTimeMillis();  
    	}
		
		HttpUriRequest httpRequest = null;
		String errorMessage = "";
		long firstByteSent = 0;
		
		HttpResponse response = null;
		
		switch (requestMethod) {
		case 1:
			httpRequest = new HttpGet(url);
			break;
		case 2:
			httpRequest = new HttpPost(url);
			((HttpPost)httpRequest).setEntity(new ByteArrayEntity(postDataBuffer));
			break;
		case 3:
			httpRequest = new HttpPut(url);
			((HttpPut)httpRequest).setEntity(new ByteArrayEntity(postDataBuffer));
			break;
		case 4:
			httpRequest = new HttpDelete(url);
			break;
		case 5:
			httpRequest = new HttpPatch(url);
			((HttpPatch)httpRequest).setEntity(new ByteArrayEntity(postDataBuffer));
			break;			
		default:
			errorMessage = "Unknown method: " + requestMethod;
			mLogger.e("ConnectionFactory", errorMessage);
			throw new HttpException(errorMessage);
		}

		// synchronized statement to keep the same thread id several requests in sequence
		// required for token based authentication
		synchronized(httpRequest) {
			
			// add header for all kinds of requests
			Enumeration<String> enumHeaders = request_headers.keys();
			// IF the header with the key "X-Request-With" is sent from the application,
			// then dont append the existing value(X), else add the header value
			//check the requestMethod type 
			final boolean isPostRequest= requestMethod == 2;
			// Tracks whether the caller set X-Request-With. The match is case-sensitive, so a
			// different casing still gets the default added.
			boolean isForRequestHeader = false; 
			while (enumHeaders.hasMoreElements()) {
				String key = enumHeaders.nextElement();
				if ( isForRequestHeader ==  false ) {  // check the custom added headers in the app
					isForRequestHeader = (key.equals( "X-Request-With")) ? true:false; // is there a need to add the X-Request-With
				}
				String value = request_headers.get(key);
				httpRequest.addHeader(key, value);
			}
			
			// auto add the X-Request-With header if it is POST/PUT/PATCH AND not set by the app
			if ( (isPostRequest ||
					requestMethod == 3 || 
					requestMethod == 5
					) 
					&& !isForRequestHeader ) {
				mLogger.d(TAG, "Automatically adding HTTP header 'X-Request-With:X'");
				httpRequest.addHeader("X-Request-With","X");			
			}			

			// SAPSSLSocketFactory created and added to httpClient
			DefaultHttpClient httpClient = getHttpClient(url);
			if (httpClient == null) {
				throw new java.io.IOException("HTTP client could not be created for the request");
			}
			
			// A malformed URL throws URISyntaxException here. The host is handed to
			// HttpsTrustManager before the connection is made.
			final URI uri = new URI(url);
			// Set HostName in HttpsTrustManager
			HttpsTrustManager.connectionHost.set(uri.getHost());
			
			// setting of proxy
			if( (mProxyHost != null)&&(!mProxyHost.equals(""))&&(mProxyPort != 0) && (BypassProxy==null || !BypassProxy.contains(uri.getHost())) ){
				// Reached only when the proxy host is non-empty, the port is non-zero and the
				// target host is not a substring of BypassProxy. For example, a bypass value
				// "a.example.com" also skips the proxy for host "example.com".
				mLogger.d(TAG, "Setting proxy to '"+mProxyHost+":"+mProxyPort+"'");
				HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);				
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);			
			}
			else{
				// use the default java proxy selector
				ProxySelector ps = ProxySelector.getDefault();
				// Otherwise the first entry from the platform ProxySelector is used. NO_PROXY, or
				// an address that is not an InetSocketAddress, leaves the client connecting
				// directly.
				if(ps != null){
					List<Proxy> l = ps.select(uri );
					if(l.size() > 0){
						Proxy p = l.get(0);
						final SocketAddress addr = p.address();
						if (!p.equals(Proxy.NO_PROXY) && addr instanceof InetSocketAddress) {
							
							final InetSocketAddress sockAddr = (InetSocketAddress) addr;
							final HttpHost proxyParams = new HttpHost(sockAddr.getHostName(), sockAddr.getPort());
							httpClient.getParams().setParameter("http.route.default-proxy", proxyParams);
						}
					}
					
				}
			}
			
			//#BTXW		
				RouteManager.addHeaders(httpRequest, httpClient);
				// Taken after route headers are added and just before execute, so the transaction
				// timing includes connection setup.
				firstByteSent = System.currentTimeMillis();
			//#BTXW
			
			if(isPerformanceLoggingEnabled){
				performanceTracker = PerformanceAgentImpl.getInstance();				
				performanceTracker.startInterval("makeRequest-N/W", OperationType.HttpRequest );
				
			}
			response = httpClient.execute(httpRequest);
			
			if(isPerformanceLoggingEnabled){
				performanceTracker = PerformanceAgentImpl.getInstance();
				performanceTracker.stopInterval("makeRequest-N/W");
				mLogger.p(PERFORMANCE_TAG,"N/W-Headers:"+ performanceTracker.getInterval("makeRequest-N/W").toHeader());
				mLogger.p(PERFORMANCE_TAG, "N/W-Readings:"+ performanceTracker.getInterval("makeRequest-N/W").toRow());
			}
			
			
			//#BTXW
			//Transaction logging
			long lastByteReceived = System.currentTimeMillis();
			TransactionLogWriter transactionLogWriter = TransactionLogWriter.getInstance();	
			// Timing headers are added to the response only while the transaction log writer is
			// suspended.
			if(transactionLogWriter.isSuspended()){
				response.addHeader("BTXW_firstByteSent", new Long(firstByteSent).toString());
				response.addHeader("BTXW_lastByteReceived", new Long(lastByteReceived).toString());
			}
			//#Endof BTXW
			
			if(mLogger.getLogLevel() <= 1){
				// print out the elapsed time 
				millis = System.currentTimeMillis() - millis;  
				mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in "+millis+"ms");
	    	  
			}
			
			// Cookies collected by this client go to the route for BaseRequest.HostURL, whatever
			// host this URL names.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();	
			SUPRoute routeManager = RouteManager.getRoute(BaseRequest.HostURL);
			routeManager.storeCookie(cookies);
		
		} //end of synchronized
		return response;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public void onPreferenceChanged(String key, Object newValue) {
		// A null key or value is ignored. Values are cast unchecked, so a non-String host or
		// non-Integer port throws ClassCastException. BYPASS_PROXY is not listened for and is read
		// only at construction.
		if ((key != null) && (newValue != null)){
			
			mLogger.d(TAG, "Got preference change notification: '" + 
					key + "' to value '" + 	newValue + "'");
			// Proxy
			if ("CONNECTIVITY_PROXY_HOST".equals(key)) {
				mProxyHost = (String)newValue;

			}
			// Port
			else if ("CONNECTIVITY_PROXY_PORT".equals(key)) {
				mProxyPort = ((Integer)newValue).intValue();
			}
		}
	}
	
	/**
	 * A null key is ignored, and Hashtable rejects a null value with NullPointerException. A
	 * repeated key replaces the earlier value. Headers persist across requests until clearHeaders.
	 */
	public void setConnectionHeader(String key, String value) {
		if (key != null) {
			/**
			 * Assign the property values in the hashtable.
			 */
			request_headers.put(key, value);

		}
	}
	
	public void setRequestMethod(int method) {
		this.requestMethod  = method;
	}
	
	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks for no
		// declaration. The erased cast rethrows the original throwable, and the method never
		// returns.
		throw (T) thrown;
	}
	
}
