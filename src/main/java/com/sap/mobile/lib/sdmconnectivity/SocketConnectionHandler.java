/*
 * Runs HTTP requests for a request manager and turns each exchange into an SDMRequestStateElement
 * plus listener callbacks. run() polls every 200 ms until the manager has requests, then drains
 * them through processRequestsFromQueue. makeHttpRequest prepares the URL, calls performRequest,
 * follows 307 redirects with loop detection, and passes 401 and 407 challenges to the static
 * authentication listener. performRequest sets headers, sends through the ConnectionFactory,
 * buffers the body into an SDMResponseImpl, may record a trace exchange and maps the status to a
 * state. isStarted, finishCurrentRequest and the challenge fields are shared with terminate() and
 * finishCurrentRequest(), neither of which is synchronized.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.util.Log;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

import unnamed.RequestMessage;
import unnamed.ResponseMessage;
import unnamed.TraceSession;
import unnamed.TransactionLogWriter;

@Deprecated
final class SocketConnectionHandler extends AbstractConnectionHandler
{

	public static final int	HOST			= 1;
	public static final int	PATH			= 2;
	public static final int	SSL				= 3;
	/**
	 * Shared by all instances and incremented in every constructor call; the value at construction
	 * time becomes part of the handler's name.
	 */
	protected static int	instanceNr		= 0;
	/**
	 * Set true by run() and false by terminate(); while it is false, performRequest returns a
	 * default state without sending anything.
	 */
	protected boolean								isStarted	= false;

	/**
	 * Realm taken from the last quoted string in a WWW-Authenticate value; it stays null until a
	 * challenge with a quoted string has been seen.
	 */
	String	m_realm;
	/**
	 * Set when a response carries a WWW-Authenticate header whose value is not Captcha;
	 * makeHttpRequest offers 401 and 407 challenges to the authentication listener only when it is
	 * set.
	 */
	boolean				sendAuthenticaFailed = false;
	/**
	 * First space-separated token of the challenge, for example Basic in a value like Basic
	 * realm="x".
	 */
	String	m_schemaName	= "";

	/**
	 * Cancellation flag: reset at the start of makeHttpRequest, set by finishCurrentRequest(), and
	 * read by the redirect loop and after each response.
	 */
	private boolean			finishCurrentRequest	= false;
	private Timer			mTimer;
	/**
	 * When true, run() counts idle 200 ms polls and may exit after 900 of them.
	 */
	private boolean			mLetThreadTimeOut;

	protected ConnectionFactory	mConnectionFactory;



	public SocketConnectionHandler( ISDMRequestManager requestManager, ISDMLogger logger,
			ISDMPreferences preferences )
	{
		super( requestManager, logger, preferences );

		// The counter is incremented before naming, so the first handler is #1.
		instanceNr++;

		this.mConnectionFactory = new ConnectionFactory( logger, requestManager, preferences );
		setName( "SocketConnectionHandler #" + instanceNr );

		// The description, including the request manager and preferences, is built only when the
		// logger level is Log.DEBUG or lower.
		if( mLogger.getLogLevel() <= Log.DEBUG )
		{
			StringBuilder buf = new StringBuilder();
			buf.append( "Starting SocketConnectionHandler instance #" );
			buf.append( instanceNr );
			buf.append( " with RequestManager:" );
			buf.append( requestManager.toString() );
			buf.append( " Logger:" );
			buf.append( logger.getClass().getName() );
			buf.append( " Preferences:" );
			buf.append( ( preferences == null ? "null!" : preferences.toString() ) );
			mLogger.d( "SDMConnectivity", buf.toString() );
		}
	}

	/**
	 * Linear scan that stops at the first match; an empty array gives false.
	 */
	private boolean containsCode( int errorCode, int[] codes )
	{
		boolean result = false;
		for( int i = 0; i < codes.length; i++ )
		{
			if( errorCode == codes[i] )
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Sends one request to the given URL and returns its state; it does not itself act on redirect
	 * statuses and leaves 307 handling to makeHttpRequest.
	 */
	private synchronized ISDMRequestStateElement performRequest( String requestUrl )
	{
		long t1 = 0;
		ISDMRequestStateElement state = null;
		int status = 0;

		// A handler not yet started, or already terminated, returns a default state without
		// touching the connection.
		if( !isStarted )
		{
			state = new SDMRequestStateElement();
		}
		else
		{
			// The start time is taken only at log level 1, where the elapsed time is reported
			// below.
			if ( mLogger.getLogLevel() == 1 )
				t1 = System.currentTimeMillis();

			// Runs before any header is set for this request.
			mConnectionFactory.clearHeaders();

			if( requestUrl.startsWith( "/" ) )
			{
				String baseUrl = this.mRequestManager.getConnectivityParameters().getBaseUrl();

				if( mLogger.getLogLevel() <= Log.DEBUG )
					mLogger.d( "SDMConnectivity", "BaseURL:" + baseUrl );

				if( baseUrl == null )
				{
					// Without a base URL a relative path cannot be resolved, so error code 5 is
					// returned before the method and headers are set.
					return new SDMRequestStateElement( 5 );
				}

				// keep the scheme of the base URL
				if( baseUrl.regionMatches( true, 0, "https", 0, 5 ) )
					requestUrl = "https://" + getHost( baseUrl ) + requestUrl;
				else
					requestUrl = "http://" + getHost( baseUrl ) + requestUrl;
			}

			try
			{
				mConnectionFactory.setRequestMethod( mRequest.getRequestMethod() );
			}
			catch( Exception e )
			{
				// Checks if the RequestMethode was correctly set
				mLogger.e( "SDMConnectivity", "Error in setting request method!", e );
				// A method the factory rejects ends the request here with error code 1 and the
				// exception.
				return new SDMRequestStateElement( 1, e );
			}
			/* add  connection header for XML Request */
			mConnectionFactory.setConnectionHeader( "X-Requested-With", "XMLHttpRequest" );

			// set the applicationId
			String appId;
			try
			{
				appId = mPreferences.getStringPreference( "SAP_APPLICATIONID_HEADER_VALUE" );
			}
			catch( SDMPreferencesException e )
			{
				mLogger.wtf( "SDMConnectivity", "SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e );
				appId = "APP.1.0.0.0";
			}
			// Null or empty preference values fall back to the default id, just as a preference
			// read failure does.
			if( appId == null || appId.equals( "" ) )
			{
				// set default application-id value
				appId = "APP.1.0.0.0";
			}

			/* add connection header for app identification */
			mConnectionFactory.setConnectionHeader( "X-SAP-applicationId", appId );
			// set the deviceId
			mConnectionFactory.setConnectionHeader( "X-SAP-deviceId", getIMEI() );
			
			// Request-specific headers are applied after the defaults above and before
			// Authorization.
			Map<String, String> headers = mRequest.getHeaders();
			if( headers != null )
			{
				for( String key : headers.keySet() )
				{
					mConnectionFactory.setConnectionHeader( key, headers.get( key ) );
				}
			}

			HttpResponse response = null;
			try
			{
				// Basic credentials are sent only when both user name and password are non-null
				// and non-empty.
				if( params.getUserName() != null && !"".equals( params.getUserName() )
						&& params.getUserPassword() != null && !"".equals( params.getUserPassword() ) )
				{
					String s = getBasicAuthHeader();
					s = "Basic " + s;
					mConnectionFactory.setConnectionHeader( "Authorization", s );
				}

				// Checked again because terminate() is not synchronized and may have cleared
				// isStarted in the meantime.
				if( !isStarted )
				{
					state = new SDMRequestStateElement();
				}
				else
				{
					response = mConnectionFactory.makeRequest( requestUrl, mRequest.getData() );

					// The wrapper copies only the status code and reason phrase; headers and a
					// buffered entity are attached below.
					SDMResponseImpl sdmResponse = new SDMResponseImpl( new BasicStatusLine(
							new ProtocolVersion( "", 0, 1 ), response.getStatusLine().getStatusCode(), response
									.getStatusLine().getReasonPhrase() ) );
					Header[] allHeaders = response.getAllHeaders();
					String contentType = "";
					String contentEncoding = "";

					// Walking backwards means the earliest matching header in the array is
					// assigned last, so it wins.
					for( int i = allHeaders.length - 1; i >= 0; i-- )
					{
						String name = allHeaders[i].getName();
						String value = allHeaders[i].getValue();

						if( name.equalsIgnoreCase( "content-type" ) )
						{
							contentType = value;
						}
						if( name.equalsIgnoreCase( "content-encoding" ) )
						{
							contentEncoding = value;
						}
						else if( name.equalsIgnoreCase( "WWW-Authenticate" ) && !value.equalsIgnoreCase( "Captcha" ) )
						{
							// remember the authentication scheme and realm of the challenge
							sendAuthenticaFailed = true;
							// For a value such as Basic realm="corp", the scheme becomes Basic and
							// the realm corp; with several quoted strings, the last one is kept.
							String[] categories = value.split( " ", 2 );
							m_schemaName = categories[0];
							Matcher m = Pattern.compile( "\"([^\"]*)\"" ).matcher( value );

							while( m.find() )
							{
								m_realm = m.group( 1 );
							}
						}
					}

					// Taken from the original entity, so it can be negative when the server sent
					// no length; it is 0 when there is no entity.
					String content_length = String.valueOf( ( (response.getEntity()) != null ) ? response
							.getEntity().getContentLength() : 0 );

					Header contentTypeH = (response.getEntity() != null)
							&& (response.getEntity().getContentType() != null) ? response.getEntity()
							.getContentType() : null;
					// The content type found in the header loop is discarded; the entity's own
					// Content-Type header decides.
					contentType = "";
					if( contentTypeH != null )
					{
						contentType = contentTypeH.getValue();
					}

					// read the full HttpEntity into memory
					int bytesRead = 0;
					// The body is read fully into memory so the returned entity can be built from
					// bytes after the connection's stream is consumed.
					ByteArrayOutputStream o = new ByteArrayOutputStream();

					InputStream instream = null;
					HttpEntity entity = response.getEntity();

					if( entity != null )
					{
						instream = entity.getContent();
						byte b[] = new byte[1024];
						while( (bytesRead = instream.read( b )) > -1 )
						{
							o.write( b, 0, bytesRead );
						}
						o.flush();
						// getContent() of the new entity returns this one stream, so the body can
						// be read through it only once; writeTo uses the byte array and can
						// repeat.
						instream = new ByteArrayInputStream( o.toByteArray() );

						ByteArrayInputStream lbai = new ByteArrayInputStream( o.toByteArray() );
						readData( new InputStreamReader( lbai, "UTF-8" ) );
					}

					if( instream == null )
						instream = null;

					sdmResponse.setHeaders( response.getAllHeaders() );
					// The string form is parsed back to a long for the entity's getContentLength.
					final  long length = new Long( content_length );
					final InputStream content = instream;
					
					// This entity hands on the content type and the buffered body, and always names
					// UTF-8 as its encoding.
					sdmResponse.setEntity(new HttpEntity()
					{

						public void consumeContent()
						{
						}

						public Header getContentEncoding()
						{
							return new BasicHeader( "Content-Encoding", "UTF-8" );
						}

						public long getContentLength()
						{
							return length;
						}

						public InputStream getContent()
						{
							return content;
						}

						public Header getContentType()
						{
							return contentTypeH;
						}

						public boolean isChunked()
						{
							return false;
						}

						public boolean isRepeatable()
						{
							return false;
						}

						public boolean isStreaming()
						{
							return false;
						}

						public void writeTo( OutputStream os ) throws IOException
						{
							os.write( o.toByteArray() );
						}

					});

					/* Transaction Log */
					if(TransactionLogWriter.getInstance().isSuspended()){
						// Runs only when the transaction log writer reports itself suspended, and
						// pairs the request with its response in the trace session.
						ResponseMessage responseMessage = new ResponseMessage();
						RequestMessage requestMsg = (RequestMessage) mRequest.getE2eRequest();
						TraceSession.getInstance().addMessage(requestMsg);

						// Global step counter, advanced once per traced exchange.
						SDMLogger.e2eStep += 1;

						int method = mRequest.getRequestMethod();

						// Method codes 2, 3 and 4 map to POST, PUT and DELETE; any other code is
						// logged as GET.
						String httpMethod = "GET";
						switch( method )
						{
						case 2:
							httpMethod = "POST";
							break;
						case 3:
							httpMethod = "PUT";
							break;
						case 4:
							httpMethod = "DELETE";
							break;
						}

						String requestLine = (httpMethod + " " + mRequest.getRequestUrl() + " " + "HTTP/1.1");
						requestMsg.setRequestLine(requestLine);
						requestMsg.setHeaders(mRequest.getHeaders());

						long reqLength = 0;
						if (mRequest.getData() != null) {
							String data = new String(mRequest.getData(), Charset
									.forName("UTF-8"));
							// Counts UTF-16 characters of the UTF-8-decoded data, not bytes; data
							// holding just é gives 1, not 2.
							reqLength = data.length();
						}
						requestMsg.setTimestamp(reqLength);

						responseMessage.setStatusCode(response.getStatusLine()
								.getStatusCode());
						
						// Both timing headers must be on the response: a missing one makes
						// getFirstHeader return null, and the exception falls to the outer catch,
						// ending in error code 3. They are removed so they do not appear among the
						// recorded response headers.
						long firstByteSent = new Long(response.getFirstHeader("BTXW_firstByteSent").getValue());
						long lastByteReceived = new Long(response.getFirstHeader("BTXW_lastByteReceived").getValue());
						response.removeHeaders("BTXW_firstByteSent");
						response.removeHeaders("BTXW_lastByteReceived");
						
						// add response headers
						Map<String, String> respHeaders = new HashMap<String, String>();

						HeaderIterator it = response.headerIterator();
						while (it.hasNext()) {
							Header h = it.nextHeader();
							respHeaders.put(h.getName(), h.getValue());
						}
						responseMessage.setHeaders(respHeaders);
						
						// add response body
						String body = "";
						long resLength = 0;
						// A body that cannot be read leaves an empty body and a length of 0
						// instead of failing the request.
						try {
							body = EntityUtils.toString(response.getEntity());
							resLength = body.length();
						} catch (Exception e) {
						}
						responseMessage.setBody(body);
						
						responseMessage.setDuration(resLength);

						// Failures while recording the trace are swallowed so they cannot change
						// the request's result.
						try {
							TraceSession.getInstance().setCorrelationId(
									requestMsg, mRequest.getTransId());
							TraceSession.getInstance().recordExchange(requestMsg,
									responseMessage, firstByteSent, lastByteReceived);
						} catch (Exception e) {

						}
					}
					
					// The checks below run in order: not started, cancelled, then the HTTP status.
					status = response.getStatusLine().getStatusCode();

					if( !isStarted )
					{
						mLogger.d( "SDMConnectivity", "SocketConnectionHandler not started." );
						state = new SDMRequestStateElement( 1 );
					} // request cancel state
					else if( finishCurrentRequest )
					{
						mLogger.d( "SDMConnectivity", "SocketConnectionHandler had a terminated request." );
						state = new SDMRequestStateElement( -1 );
					}
					else
					{
						// Statuses not matched below, for example 203, 303 or 304, keep this
						// default state. The success branch needs mRequestManager to be an
						// SDMRequestManager; otherwise the cast throws and the outer catch reports
						// error code 3.
						state = new SDMRequestStateElement();

						// no success = no error = only informational statuscode
						if( (status == HttpURLConnection.HTTP_OK) || (status == HttpURLConnection.HTTP_CREATED)
								|| (status == HttpURLConnection.HTTP_ACCEPTED)
								|| (status == HttpURLConnection.HTTP_NO_CONTENT) )
						{
							// send onResponse to the main thread
							// the method will fork to onSuccess or OnErrorFound

							( (SDMRequestManager)mRequestManager ).sendOnSuccess( mRequest.getListener(), mRequest,
									(ISDMResponse)sdmResponse );
							// Error code -1 is the value makeHttpRequest skips when deciding
							// whether to call onError.
							state.setHttpStatusCode( status );
							state.setErrorCode( -1 );

							if( mLogger.getLogLevel() == 1 )
								try
								{
									mLogger.p( "SDMConnectivity", "SocketConnectionHandler.performRequest() returns "
											+ "with request size:" + response.getEntity().getContentLength() );
								}
								catch( NullPointerException e )
								{
									// do nothing
								}
						}
						else if( status == 0 )
						{
							// Status 0 yields error code 1 together with the response.
							state = new SDMRequestStateElement( 1, (ISDMResponse)sdmResponse );
						}
						else if( status == HttpURLConnection.HTTP_UNAUTHORIZED )
							state = new SDMRequestStateElement( 4, sdmResponse, null );
						else if( status == HttpURLConnection.HTTP_MOVED_TEMP
								|| status == HttpURLConnection.HTTP_MOVED_PERM
								|| status == HttpStatus.SC_TEMPORARY_REDIRECT )
						{
							// 301, 302 and 307 all get error code 1, but makeHttpRequest follows
							// only 307.
							state = new SDMRequestStateElement( 1, (ISDMResponse)sdmResponse, null );
						}
						else if( status == HttpURLConnection.HTTP_BAD_REQUEST )
						{
							// 400 gets error code 5. A 401 gets code 4, which makeHttpRequest
							// handles through its own challenge path. Any status above 401, such
							// as 403, 404, 407 or 500, gets code 1.
							state = new SDMRequestStateElement( 5, sdmResponse, null );

						}
						else if( status > HttpURLConnection.HTTP_UNAUTHORIZED )
							state = new SDMRequestStateElement( 1, sdmResponse, null );

						if ( mLogger.getLogLevel() == 1 ){
							long t2 = System.currentTimeMillis();
							mLogger.p( "SDMConnectivity", "SocketConnectionHandler.performRequest()" + " was done in "
									+ ( t2 - t1 ) + "ms" );
						}
						mLogger.d( "SDMConnectivity", "performRequest returns with status " + status );
					}

				}
			}
			catch( Exception e )
			{
				mLogger.e( "SDMConnectivity", "Error in making request!", e );

				// A failure after cancellation reports error code 1. Otherwise the exception is
				// rewrapped, keeping only its message, and error code 3 is returned with the
				// response, which is null if makeRequest itself threw.
				if( finishCurrentRequest )
				{
					state = new SDMRequestStateElement( 1 );
				}
				else
				{
					// more explicit information to this Exception
					if( e.getMessage() == null )
					{
						e = new Exception( "Unable to reach Backend URL" );
					}
					else
					{
						e = new Exception( e.getMessage() );
					}
					state = new SDMRequestStateElement( 3, response, e );
				}
			}
		}
		return state;
	}
	
	/**
	 * Reads the reader to its end in 4096-character chunks and returns the collected text.
	 */
	private String readData(InputStreamReader reader) throws IOException {
		BufferedReader in =new BufferedReader(reader);     
		
	    StringBuilder strBuilder = new StringBuilder();
	    char[] buff = new char[4096];
	    int read;
	  
	    while ((read = in.read(buff)) >= 0) {
	        strBuilder.append(buff, 0, read);
	    }
	    return strBuilder.toString();
	}

	/**
	 * Not synchronized, so it can be called while a request holds the lock; it only sets the flag,
	 * which the loop in makeHttpRequest and performRequest read.
	 */
	public void finishCurrentRequest()
	{
		finishCurrentRequest = true;
	}

	/**
	 * Returns information about request Status
	 */
	public synchronized int makeHttpRequest()
	{
		// Returns 64001 for a missing request, listener or URL, a failed redirect or a 407; 2561
		// for any 401; and 64000 otherwise, including statuses already reported to the listener
		// through onError.
		long t1 = 0;
		
		if ( mRequest == null )
		{
			mLogger.e( "SDMConnectivity", "Request is null!" );
			return 64001;
		}

		if( mRequest.getListener() == null )
		{
			mLogger.e( "SDMConnectivity", "Request has no listener set!" );
			return 64001;
		}

		if ( mLogger.getLogLevel() == 1 )
			t1 = System.currentTimeMillis();

		// Cleared on each call so that cancelling an earlier request does not stop this one.
		finishCurrentRequest = false;
		String requestUrl = mRequest.getRequestUrl();
		if( requestUrl == null )
		{
			mLogger.e( "SDMConnectivity", "Request url is null!" );
			return 64001;
		}
		int status = 0;
		ISDMRequestStateElement requestStateElement = null;
		// The starting URL goes through addBackendLanguageToUrl and processUrl, and is recorded so
		// a redirect back to it is detected.
		requestUrl = processUrl( addBackendLanguageToUrl( requestUrl ) );
		Set<String> visitedUrls = new HashSet<String>();
		visitedUrls.add( requestUrl );
		
		if( mLogger.getLogLevel() <= Log.DEBUG )
			mLogger.d( "SDMConnectivity", "Request URL:" + requestUrl );

		while( !finishCurrentRequest )
		{
			if( requestUrl.startsWith( "HTTPS" ) )
			{
				String httpsString = "https";
				requestUrl = httpsString + requestUrl.substring( 5, requestUrl.length() );
			}

			requestStateElement = performRequest( requestUrl );
			status = requestStateElement.getHttpStatusCode();
			
			if( mLogger.getLogLevel() <= Log.DEBUG )
				mLogger.d( "SDMConnectivity", "Request status:" + status );

			// On a 307 the Location target is requested next and the loop repeats; the loop ends
			// when a request is cancelled, after the first non-307 status, or when a target repeats.
			if( status == HttpStatus.SC_TEMPORARY_REDIRECT )
			{
				try
				{
					// Any failure in this block reports error code 3 to the listener and returns
					// 64001. Failures include a missing Location, a null or short base URL for a
					// relative target, or a repeated target.
					Header location = ( (HttpResponse)requestStateElement.getHttpResponse() ).getFirstHeader( "Location" );
					if( location == null || location.getValue() == null )
						throw new Exception( "Redirect without Location header" );
					requestUrl = location.getValue();
					// A relative Location takes its scheme from the first five characters of the
					// base URL and its host from getHost.
					if( requestUrl.startsWith( "/" ) )
					{
						String baseUrl = this.mRequestManager.getConnectivityParameters().getBaseUrl();
						String urlPrefix = "http://";
						String s = baseUrl.substring( 0, 5 );
						if( s.equalsIgnoreCase( "https" ) )
							urlPrefix = "https://";
						requestUrl = urlPrefix + getHost( baseUrl ) + requestUrl;
					}
					requestUrl = processUrl( requestUrl );
					// Example: A redirects to B, and B back to A; A is already in the set, so add
					// returns false and the loop stops with an error.
					if( !visitedUrls.add( requestUrl ) )
						throw new Exception( "Redirect loop at " + requestUrl );
					continue;
				}
				catch( Exception e )
				{
					mLogger.e( "SDMConnectivity", "Error", e );
					SDMRequestStateElement errorState = new SDMRequestStateElement( 3, e );
					mRequest.getListener().onError( mRequest, (ISDMResponse)requestStateElement.getHttpResponse(),
							errorState );
					return 64001;
				}
			}

			// Error codes -1 and 4 are not reported here; a 401 carries code 4 and is handled
			// after the loop.
			if( requestStateElement.getErrorCode() != -1
					&& requestStateElement.getErrorCode() != 4 )
				mRequest.getListener().onError( mRequest, (ISDMResponse)requestStateElement.getHttpResponse(),
						requestStateElement );

			if( containsCode( status, codeArray ) )
			{
			}
			// Any status other than 307 ends the loop after one pass.
			break;
		}

		if( status == HttpURLConnection.HTTP_UNAUTHORIZED )
		{
			// The challenge realm and scheme are stored on the route for this URL;
			// SUPRoute.setheaders skips null or empty values, so a missing realm is not stored.
			if( sendAuthenticaFailed )
			{
				SDMHttpChannelListeners.Authenticationschema authChallenge = new SDMHttpChannelListeners.Authenticationschema();
				authChallenge.realm = m_realm;
				authChallenge.schemaName = m_schemaName;

				SUPRoute route = RouteManager.getRoute( requestUrl );
				route.setheaders( "realm", m_realm );
				route.setheaders( "schema", m_schemaName );

				if( SDMRequestManager.authenticationListener != null )
				{
					SDMHttpChannelListeners.ICredential credential = SDMRequestManager.authenticationListener
							.OnAuthenticationFailed( authChallenge, requestStateElement.getHttpResponse() );

					if( credential != null )
					{
						authChallenge.processChallenge( credential, mRequest );
						// With a credential, the request is run again after processChallenge on
						// the same reentrant lock, and 2561 is still returned whatever the retry's
						// outcome.
						makeHttpRequest();
					}
				}
				else
				{
					// no authentication listener is present
					mRequestManager.terminate();
					mRequest.getListener().onError( mRequest, (ISDMResponse)requestStateElement.getHttpResponse(),
							requestStateElement );
				}
			}
			else
			{
				// A 401 without a recorded challenge also terminates the request manager before
				// reporting the error.
				mRequestManager.terminate();
				mRequest.getListener().onError( mRequest, (ISDMResponse)requestStateElement.getHttpResponse(),
						requestStateElement );
			}

			return 2561;

		}
		else if( status == HttpURLConnection.HTTP_PROXY_AUTH )
		{
			// Unlike a 401, a 407 needs both a recorded challenge and a listener. The credential
			// is applied with processChallenge, but the request is not sent again, and 64001 is
			// returned in every case.
			if( sendAuthenticaFailed && SDMRequestManager.authenticationListener != null )
			{
				SDMHttpChannelListeners.Authenticationschema auth = new SDMHttpChannelListeners.Authenticationschema();
				auth.realm = m_realm;
				auth.schemaName = m_schemaName;

				SUPRoute route = RouteManager.getRoute( requestUrl );
				route.setheaders( "realm", m_realm );
				route.setheaders( "schema", m_schemaName );

				SDMHttpChannelListeners.ICredential credential = SDMRequestManager.authenticationListener
						.OnAuthenticationFailed( auth, requestStateElement.getHttpResponse() );

				if( credential != null )
					auth.processChallenge( credential, mRequest );
			}
			else
			{
				mRequestManager.terminate();
				mRequest.getListener().onError( mRequest, (ISDMResponse)requestStateElement.getHttpResponse(),
						requestStateElement );
			}
			return 64001;
		}

		// The elapsed time is reported only at log level 1, matching where t1 was taken.
		if ( mLogger.getLogLevel() == 1 )
		{
			long t2 = System.currentTimeMillis();
			mLogger.p( "SDMConnectivity", "SocketConnectionHandler.makeHttpRequest()" + " was done in "
					+ ( t2 - t1 ) + "ms" );
		}
		return 64000;
	}

	public void run()
	{
		// isStarted is set here, so performRequest sends nothing until run() has begun.
		isStarted = true;
		int  timeoutCount = 0;
		while (true)
		{
			// Exits on stop, or when timeouts are allowed, 900 idle polls of 200 ms (about 180
			// seconds) have passed and the queue is empty.
			if( mStop || ( mLetThreadTimeOut && timeoutCount >= 900 && !mRequestManager.hasRequests() ) )
				break;

			// don't use the queue
			while( !mRequestManager.hasRequests() && !mStop && timeoutCount < 900)
			{
				try
				{
					sleep( 200 );
					// The counter grows only when timeouts are allowed; without them, waiting
					// lasts until a request or stop arrives. An interrupt is logged and waiting
					// goes on.
					if ( mLetThreadTimeOut )
						timeoutCount++;
				}
				catch( InterruptedException e )
				{
					mLogger.e( "SDMConnectivity", "Socket connection thread InterruptedException", e );
				}

			}

			// Checked again because the wait can end on stop or timeout, not only on a new
			// request.
			if( mStop  || ( mLetThreadTimeOut && timeoutCount >= 900 && !mRequestManager.hasRequests() ) )
				break;

			// use the queue
			while( mRequestManager.hasRequests() )
			{
				// Stop is checked between requests, not during one.
				if( mStop )
				{
					break;
				}
				else
				{
					processRequestsFromQueue();
				}
			}
			// Idle time is counted afresh after each batch of requests.
			timeoutCount = 0;

		}	
	}

	/**
	 * Allows the thread to end if no request arrives within 900 * 200ms
	 * @param letThreadTimeOut
	 */
	public void setLetThreadTimeOut(boolean letThreadTimeOut)
	{
		this.mLetThreadTimeOut = letThreadTimeOut;
	}

	public void terminate()
	{
		// Not synchronized, so it can run during performRequest; a request in flight then finds
		// isStarted false at its later checks. Errors while closing the factory are logged and not
		// rethrown.
		mLogger.d( "SDMConnectivity", "SocketConnectionHandler is terminating." );
		mStop = true;
		isStarted = false;
		
		try
		{
			this.mConnectionFactory.close();
		}
		catch( Exception e )
		{
			mLogger.e("SDMConnectivity", "Error closing ConnectionFactory!", e);
		}

	}

	public boolean wasCancelled()
	{
		// Reports the cancellation flag, which makeHttpRequest resets on each call.
		return finishCurrentRequest;
	}
}
