/*
 * Builds and runs HTTP requests through the Apache HttpClient for a request manager, using proxy,
 * port, timeout and trust settings taken from preferences. The constructor stores the logger and
 * request manager in static fields, so the static getHttpClient only works after at least one
 * factory has been built, and each new factory replaces them for all callers. A caller sets the
 * method with setRequestMethod and any headers with setConnectionHeader, then calls makeRequest,
 * which creates a fresh client through getHttpClient for every call. Headers stay in the factory
 * until clearHeaders is called, so they are sent again on every later request.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.os.Build;

import com.sap.mobile.lib.request.ConnectionProtocolEnum;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

import unnamed.TransactionLogWriter;

/**
 * Class ConnectionFactory provides a connection to communicate with the server.
 * 
 */
@Deprecated
public class ConnectionFactory implements ISDMPreferenceChangeListener {

	private final static String TAG =  "SDMConnectivity";

	/** Reference to request manager instance */
	private static ISDMRequestManager mRequestManager = null;

	/** Enable logging for debugging purposes. */
	private static ISDMLogger mLogger = null;

	/**The HTTP message headers. */
	private final Hashtable<String, String> request_headers = new Hashtable<String, String>();

	/**The HTTP method of the next request. */
	private int requestMethod = -1;

	/**Proxy Settings */
	private String mProxyHost = "";
	/**
	 * Together with an empty mProxyHost, the default 0 means no proxy is set; makeRequest needs a
	 * non-empty host and a non-zero port.
	 */
	private int mProxyPort = 0;

	/**
	 * Static and filled only in the constructor; it is not registered for change notifications, so
	 * later updates to BYPASS_PROXY are not seen here.
	 */
	private static String BypassProxy = "bypass";
	
	/** Used to get/set application preferences */
	private ISDMPreferences mPreferences = null;

	/**
	 * Constructs a ConnectionFactory
	 * 
	 * @param logger logger
	 * @param requestManager requestManager
	 * @param preferences preferences
	 */
	public ConnectionFactory(ISDMLogger logger, ISDMRequestManager requestManager, ISDMPreferences preferences) {

		// Arguments are checked in this order, so a null logger is reported even when the other
		// arguments are null too.
		if (logger == null) {
			throw new IllegalArgumentException("Argument 'logger' must not be null."); //$NON-NLS-1$
		}

		if (requestManager == null) {
			throw new IllegalArgumentException("Argument 'requestManager' must not be null."); //$NON-NLS-1$
		}

		// These two are static, so this assignment also changes what every other factory and every
		// getHttpClient call uses.
		mLogger = logger;
		mRequestManager = requestManager;
		mPreferences = preferences;

		if (mPreferences == null) {
			throw new IllegalArgumentException("Argument 'preferences' must not be null."); //$NON-NLS-1$
		}

		// Only the proxy keys are acted on in onPreferenceChanged; the proxy values read below are
		// kept current through these registrations.
		mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_PROXY_HOST", this);
		mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_PROXY_PORT", this);

		mPreferences.registerPreferenceChangeListener("SDM_LOG_LEVEL", this);

		// If reading fails, the proxy fields keep whatever was set before the failing read, and
		// with the defaults no proxy is used.
		try {
			mProxyHost = mPreferences.getStringPreference("SDM_CONNECTIVITY_PROXY_HOST");
			mProxyPort = mPreferences.getIntPreference("SDM_CONNECTIVITY_PROXY_PORT");
			BypassProxy = mPreferences.getStringPreference("BYPASS_PROXY");
		} catch (SDMPreferencesException spe) {
			mLogger.e(TAG, "SDMPreferences error!", spe);
		} catch (Exception e){
			mLogger.wtf(TAG, "Error regarding getting preferences!", e);
		}
	}

	/**
	 * Get the HTTP Client for connecting.
	 * @param url 
	 * @return the HTTP client.
	 */
	public static DefaultHttpClient getHttpClient(final String url) {
		
		long start = 0;
		
		// Returning null here and on a socket factory error lets makeRequest turn both cases into
		// one IOException.
		if (url == null) { // nothing to do, invalid url
			return null;
		}

		if (mLogger.getLogLevel() <= 1) {
			start = System.currentTimeMillis();
		}

		ISDMLogger logger = ((SDMRequestManager)mRequestManager).getLogger();
		ISDMConnectivitiyParameters connectivityParameters = mRequestManager.getConnectivityParameters();

		// Connection parameters
		BasicHttpParams params = new BasicHttpParams();

		ISDMPreferences preferences = ((SDMRequestManager)mRequestManager).getPreferences();

		try {
			// If either timeout preference cannot be read, the error is logged and the library's
			// default timeouts stay in effect.
			HttpConnectionParams.setConnectionTimeout(params, ((SDMPreferences)preferences).getIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT"));
			HttpConnectionParams.setSoTimeout(params, ((SDMPreferences)preferences).getIntPreference("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT"));
		} catch (SDMPreferencesException e) {
			mLogger.e(TAG, "Error getting timeout preferences", e);
		}

		// Turning off Expect: 100-continue makes POST and PUT send their body at once instead of
		// waiting for the server's interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		// Set the default HTTP encoding of the HTTP request
		// or response (if the Content-Type header does not have the
		// Internet media type "charset" parameter).
		HttpProtocolParams.setHttpElementCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
		HttpProtocolParams.setUserAgent( params, System.getProperty("http.agent") ); //$JL-SYS_PROP$

		// Redirects are only turned off when the parameters ask for it; otherwise the client's
		// default redirect handling applies.
		if (!connectivityParameters.isAutoRedirectEnabled()) {
			HttpClientParams.setRedirecting(params, false); //$JL-WEB_USAGE$
		}
		
		DefaultHttpClient client = new DefaultHttpClient(params);

		ConnectionProtocolEnum protocol = (url.startsWith("https")) ? ConnectionProtocolEnum.HTTPS : ConnectionProtocolEnum.HTTP; //$NON-NLS-1$ //$NON-NLS-2$
		
		/**
		 * Extract an explicit port number from the URL, if any.
		 */
		int posTWPO = url.indexOf(":", 9); //$NON-NLS-1$
		int posSlash = url.indexOf("/", posTWPO); //$NON-NLS-1$

		String sPort = ""; //$NON-NLS-1$
		try{
			sPort = url.substring(posTWPO + 1, posSlash);
		}catch(IndexOutOfBoundsException e) {
			// no port number in the URL
		}
		
		Integer port = 0;
		if (!"".equals(sPort)){ //$NON-NLS-1$
			
			try{
				port = new Integer(sPort);
		
			} catch(NumberFormatException e) {
				port = 0;
			}
		}
		
		// A zero port, meaning none was given or it could not be parsed, is replaced by the HTTPS
		// or HTTP port preference, chosen by the scheme.
		if (port == 0){
			try {
				port = protocol == ConnectionProtocolEnum.HTTPS
				? ((SDMRequestManager)mRequestManager).getPreferences().getIntPreference("SDM_CONNECTIVITY_HTTPS_PORT")
						: ((SDMRequestManager)mRequestManager).getPreferences().getIntPreference("SDM_CONNECTIVITY_HTTP_PORT");

			} catch (SDMPreferencesException e) {
				port = protocol == ConnectionProtocolEnum.HTTPS ? 1080 : 443;
				logger.wtf(TAG, ""+port+" should always be an Integer value", e);
			}
		}

		if (protocol == ConnectionProtocolEnum.HTTPS){
			mLogger.d(TAG, "HTTPS protocol."); //$NON-NLS-1$
			
			try {
				// The custom socket factory is registered only when trust managers are configured,
				// an app listener is set, or the platform API level is 14 or higher; otherwise the
				// client's default HTTPS scheme is used.
				if ((((SDMRequestManager)mRequestManager).getConnectivityParameters().getTrustManagers() != null) ||
						(HttpsTrustManager.s_oAppListener != null) ||
						Integer.valueOf(Build.VERSION.SDK).intValue() >= 14
						) {
					
					mLogger.i(TAG, "Initializing socket factory, server certificate not provided in the application"); //$NON-NLS-1$
					
					TrustSAPSSLSocketFactory socketFactory = 
						new TrustSAPSSLSocketFactory(null, null, mRequestManager);
					// Registering under the protocol name replaces the client's default scheme for
					// that name, so connections use this factory with the port found above.
					Scheme https = new Scheme(protocol.toString(), socketFactory, port);
					client.getConnectionManager().getSchemeRegistry().register(https);
				}
			} catch (Exception e) {
				logger.e("ConnectionFactory", "SAPSSLSocketFactory error", e); 
				return null;
			}

			// Register the user credentials for the host of the requested URL
			if (connectivityParameters.getUserName() != null && connectivityParameters.getUserPassword() != null) {
				String credentialsHost = null;
				try {
					credentialsHost = new URL(url).getHost();
				} catch (MalformedURLException e) {
					logger.e("ConnectionFactory", "Unable to determine host for credentials", e);
				}
				if (credentialsHost != null && credentialsHost.length() > 0) {
					client.getCredentialsProvider().setCredentials(new AuthScope(credentialsHost, AuthScope.ANY_PORT),
							new UsernamePasswordCredentials(connectivityParameters.getUserName(),connectivityParameters.getUserPassword())
					);
				}
			}
		}

		// Sets up preemptive Basic authentication: before each request, if no auth scheme has been
		// chosen yet, credentials matching the target host and port are attached directly, so no
		// 401 challenge is needed first. Index 0 places this interceptor ahead of the others.
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(final HttpRequest request, final HttpContext context) 
			{
				AuthState authState = (AuthState) context.
				getAttribute(ClientContext.TARGET_AUTH_STATE);
				CredentialsProvider credsProvider = (CredentialsProvider) context.
				getAttribute(ClientContext.CREDS_PROVIDER);
				HttpHost targetHost = (HttpHost) context.
				getAttribute(ExecutionContext.HTTP_TARGET_HOST);
				if (authState.getAuthScheme() == null) {
					AuthScope authScope = new AuthScope(
							targetHost.getHostName(), 
							targetHost.getPort());
					Credentials creds = credsProvider.getCredentials(authScope);
					if (creds != null) {
						authState.setAuthScheme(new BasicScheme());
						authState.setCredentials(creds);
					}
				}
			}

		}, 0);

		if (mLogger.getLogLevel() <= 1) {
			long value = System.currentTimeMillis() - start;
			mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in " + value + "ms");
		}

		return client;
	}

	/**
	 * Clear HTTP headers previously set
	 */
	public void clearHeaders() {
		// Headers otherwise stay across calls and are added to every later request.
		request_headers.clear();
	}

	/**
	 * Clean up resources
	 */
	public void close() {
	}

	/**
	 * Make HTTP request
	 * 
	 * @param sUrl url
	 * @param body body
	 * 
	 * @return Http response: status line + Header + HttpEntity
	 */
	public HttpResponse makeRequest(String sUrl, byte[] body) {
		try {

			HttpResponse httpResponse = null;
			HttpUriRequest httpReq = null;
			
			DefaultHttpClient httpBackend = null;
			long start = 0;

			// The method codes below match getRequestTypeById: 1 GET, 2 POST, 3 PUT, 4 DELETE; any
			// other value, including the initial -1, ends in an HttpException.
			if (sUrl == null) { // nothing to do, invalid url
				return null;
			}

			if (mLogger.getLogLevel() <= 1) {
				start = System.currentTimeMillis();
			}

			/**
			 * Prepare HTTP method
			 */

			switch(requestMethod) {
			case 1:
				HttpGet get = new HttpGet(sUrl);
				httpReq = get;

				break;
			case 2:
				HttpPost post = new HttpPost(sUrl);

				// POST and PUT always carry a body entity, so body must not be null for these
				// methods.
				post.setEntity(new ByteArrayEntity(body));
				httpReq = post;

				break;
			case 3:
				HttpPut put = new HttpPut(sUrl);

				put.setEntity(new ByteArrayEntity(body));
				httpReq = put;

				break;
			case 4:
				HttpDelete delete = new HttpDelete(sUrl);
				httpReq = delete;

				break;
			default:
				mLogger.e(TAG, "Unknown method: " + requestMethod);
				throw new HttpException("Unknown method: " + requestMethod);
			}

			synchronized(httpReq) {
				boolean headerTokenAdded = false;
				
				for (Map.Entry<String, String> header : request_headers.entrySet() ) {
					// The key is compared exactly, so a header set as "x-request-with" is not seen
					// and a second header is added for POST and PUT.
					headerTokenAdded |= header.getKey().equals("X-Request-With");
					httpReq.addHeader(header.getKey(), header.getValue());
				}
				
				if ((requestMethod == 2) || (requestMethod == 3)) {
					// if no X-Request-With header is set add entry: X-Request-With:X
					if (!headerTokenAdded) {
						mLogger.d(TAG, "Automatically adding HTTP header 'X-Request-With:X'");

						httpReq.addHeader("X-Request-With", "X");
					}
				}

				/**
				 * Set the HTTP client
				 */
				httpBackend = getHttpClient(sUrl);
				if (httpBackend == null) {
					throw new java.io.IOException("HTTP client could not be created for the request");
				}

				URL url = new URL(sUrl);

				// The bypass check is a substring test against the whole BYPASS_PROXY string: if
				// the request host appears anywhere in it, no proxy is set.
				if ((mProxyHost != null) && !mProxyHost.equals("") && (mProxyPort != 0) &&
						((BypassProxy == null) || !BypassProxy.contains(url.getHost())) ) {
					mLogger.d(TAG, "Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
					
					HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);
					httpBackend.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
				
				// Route headers are added after the user headers and the proxy, right before the
				// request is sent.
				RouteManager.addHeaders(httpReq, httpBackend);

				long timeFirstByteSent = System.currentTimeMillis();
							
				httpResponse = httpBackend.execute(httpReq);
				
				long timeLastByteReceived = System.currentTimeMillis();
				// The two timestamps frame only the execute call, so they include connecting,
				// sending and waiting for the response headers.
				if (TransactionLogWriter.getInstance().isSuspended())
				{
					httpResponse.addHeader("BTXW_firstByteSent", new Long(timeFirstByteSent).toString());
					httpResponse.addHeader("BTXW_lastByteReceived", new Long(timeLastByteReceived).toString());
				}

				if (mLogger.getLogLevel() <= 1) {
					long value = System.currentTimeMillis() - start;
					mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in " + value + "ms");
				}
				
				// retrieve the cookies..and manage them
				List<Cookie> cookies = httpBackend.getCookieStore().getCookies();
				// Cookies are stored on the route for SDMBaseRequest.HostURL, not on a route
				// derived from sUrl.
				RouteManager.getRoute(SDMBaseRequest.HostURL).storeCookie(cookies);
			}

			return httpResponse;
		} catch (Throwable t) {
			// Every throwable, including checked ones such as HttpException and IOException, is
			// rethrown unchanged to the caller even though the method declares none.
			throw sneakyThrow(t);
		}
	}

	@Override
	public void onPreferenceChanged(String key, Object value) {
		if ((key == null) || (value == null)) {
			return;
		}


		mLogger.d(TAG, "Got preference change notification: '" + key + "' to value '" + value + "'");

		// A non-null value of the wrong type makes these casts throw ClassCastException back to
		// the notifier.
		if ("SDM_CONNECTIVITY_PROXY_HOST".equals(key)) { //$JL-WEB_USAGE$
			mProxyHost = (String)value;
		} else if ("SDM_CONNECTIVITY_PROXY_PORT".equals(key)) {
			mProxyPort = (Integer)value;
		}
	}

	/**
	 * Sets the connection header.
	 *
	 * @param strKey the key.
	 * @param strValue the value.
	 */
	public void setConnectionHeader(String strKey, String strValue) {

		// A null key is ignored, and a repeated key replaces the earlier value, so only one value
		// per header name is sent.
		if (strKey != null) {
			request_headers.put(strKey, strValue);
		}
	}

	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased at runtime, so the throwable is thrown as it is
		// and the declared RuntimeException return is never produced.
		throw (T) thrown;
	}

}
