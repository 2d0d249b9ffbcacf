package com.sap.mobile.lib.sdmconnectivity;

import android.util.Base64;
import android.util.Log;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.supportability.ISDMLogger;

import java.io.UnsupportedEncodingException;

import javax.net.ssl.TrustManager;

/**
 * The Class AbstractConnectionHandler.
 * 
 */
@Deprecated
public abstract class AbstractConnectionHandler extends Thread implements ISDMConnectionHandler{

	protected static final String TAG = "SDMConnectivity"; //$NON-NLS-1$
	
	/** Maximum times the trans handler thread should be stopped before 'killing' */
	protected static final int MAX_TIMEOUT_COUNT = 900;
	
	/** Flag indicates an error when trying to complete request(s). */
	protected boolean mError = false;

	/** Flag indicates we should call the listener or not. */
	protected boolean mUpdateListener = true;

	/** Connection parameters used build up connections.*/
	protected ISDMConnectivitiyParameters params = null;

	/** Object enabling logging. */
	protected ISDMLogger mLogger = null;
	
	/** Application preferences. */
	protected ISDMPreferences mPreferences = null;
	
	/** HTTP status codes known to the handler. */
	protected int[] codeArray = {200,422,405,500,501,201,204,409,403,401, 400,404};
	
	/** Determines if the thread should stop. Can be accessed by multiple threads and should therefore be declared as volatile. */
	protected volatile boolean mStop = false;
	
	/** Reference to the parent request manager. */
	protected ISDMRequestManager mRequestManager = null;
	
	/** 
	 * Flag indicating whether to cleanup queued requests when an error occurs or not. This can be set on when 
	 * creating the connection through setCleanupRequestsOnError().
	 * TRUE = cleanup on error
	 * FALSE = don't do clean up on error
	 */
	protected boolean mCleanupRequestsOnError = true;

	/** Reference to the current request being processed. */
	protected ISDMRequest mRequest = null;

	protected TrustManager[] mTrustManagers = null;
	
	/**
	 * Construct.
	 * 
	 * @param parent parent.
	 * @param logger logger.
	 * @param preferences preferences.
	 */
	public AbstractConnectionHandler(ISDMRequestManager parent, ISDMLogger logger, ISDMPreferences preferences) {
		
		if (logger == null) {
			throw new IllegalArgumentException("Argument 'logger' must not be null."); //$NON-NLS-1$
		}

		if (parent == null) {
			throw new IllegalArgumentException("Argument 'requestManager' must not be null."); //$NON-NLS-1$
		}
		
		if (preferences == null){
			throw new IllegalArgumentException("Preferences can not be null!!! ConnectionHandler will not work.");
		}
		
		mRequestManager = parent;
		mLogger = logger;
		mPreferences = preferences;
		params = parent.getConnectivityParameters();

		// The parameters come from the request manager and must not be null. The user, language
		// and base URL tag every later log entry.
		mLogger.setHeaderData(null, 
				null, 
				null, 
				null, 
				null, 
				params.getUserName(), 
				null, 
				params.getLanguage(), 
				params.getBaseUrl());
	}
	
	private volatile long mPerfStart = 0;
	private volatile long mPerfValue = 0;
	
	/**
	 * Takes the next request or request bundle from the request manager and processes it.
	 */
	@Override
	public void processRequestsFromQueue() {
		
		// Only one thread at a time may process requests on this handler
		synchronized (this) { 
			
			if (mLogger.getLogLevel() <= 1) {
				mPerfStart = System.currentTimeMillis();
			}
			
			try {
				Object oRequest = mRequestManager.getRequest();
				
				if (oRequest == null) {
					return;
				}
				
				ISDMBundleRequest bundle = null;
				
				// An object that is neither a request nor a bundle leaves mRequest null, because
				// mRequest is reset at the end of every pass. processRequestType then does nothing
				// for it.
				if (oRequest instanceof ISDMRequest) {
					mRequest = (ISDMRequest)oRequest;
				} else if (oRequest instanceof ISDMBundleRequest) {
					bundle = (ISDMBundleRequest)oRequest;
				}
				
				if (bundle != null) {
					
					ISDMRequest[] requests = bundle.getRequests();
						
					for (int i=0; i < requests.length; i++) {

						mRequest = requests[i];

						processRequestType();
					}
					
				} else { // single request
					
					processRequestType();
				}
				
			} catch (Exception e) { 
				mLogger.e(TAG,"AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.",e);

				SDMRequestStateElement result = new SDMRequestStateElement(5,-1,e);
				// The failure is reported to the listener of the request that was current when the
				// exception escaped. In a bundle, the requests after it are not processed in this
				// pass.
				if (mRequest != null) {
					mRequest.getListener().onError(mRequest, null, result);
				}
			}
			
			// Cleared so that no later pass or error report sees a request that has already been
			// handled.
			mRequest = null;
			
			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "AbstractConnectionHandler.processRequestsFromQueue() was done in " + mPerfValue + "ms");
			}
		}
	}

	
	private void processRequestType() {
		
		// Requests without a listener are skipped silently, because results are delivered only
		// through the listener.
		if ((mRequest != null) && (mRequest.getListener() != null)) {

			if (mLogger.getLogLevel() <= 1) {
				mPerfStart = System.currentTimeMillis();
			}

			// try to complete the request(s)
			if (mRequest != null) {
				makeHttpRequest();
			}
			
			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "AbstractConnectionHandler.processRequestType() was done in " + mPerfValue + "ms");
			}
		}
	}
	

	protected String processUrl(String url) {
		return url;
	}
	
	/**
	 * Add the backend language to a particular URL
	 *
	 * @param url the URL to add the language to
	 * @return the URL actually used for the request
	 */
	protected String addBackendLanguageToUrl(String url) {
		// A null or empty URL is returned unchanged and is not logged.
		if (url == null || url.equals("")) {
			return url;
		}
		
		String lang = params.getLanguage();
		// add language to url
		if (lang != null && !lang.equals("")) {
			int iParamIndex = url.indexOf('?');
			
			if (iParamIndex >= 0) {
				if (url.endsWith("/"))
				  url = url.substring(0, url.length()-1);
			}
			
			char cSep = (iParamIndex < 0) ? '?' : '&';
			url = url + cSep + "sap-language=" + lang;
		}

		mLogger.d(TAG, "adding backend language to url: " + url);
		
		return url;
	}

    protected String getBasicAuthHeader() throws UnsupportedEncodingException {
    	if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();
		}
		
    	final StringBuffer sb = new StringBuffer();
    	sb.append( params.getUserName());
    	sb.append(":");
    	sb.append( params.getUserPassword());
    	
    	
    	// The user name and password are joined as "user:password" and encoded as UTF-8, then
    	// Base64 without line breaks so the value fits on one header line. For example, "u:p"
    	// gives "dTpw". A null name or password is appended as the text "null".
    	byte[] credentials = sb.toString().getBytes("UTF-8");// $JL-I18N$
    	String basicauth = Base64.encodeToString(credentials, 0, credentials.length, Base64.NO_WRAP);
		
		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "AbstractConnectionHandler.getBasicAuthHeader() was done in " + mPerfValue + "ms");
		}
		
		if (mLogger.getLogLevel() <= Log.DEBUG) {
			mLogger.d(TAG, "Generating header data for Basic Authentication");
		}
		
		return basicauth;
	}	
	
	/**
	 * Gets the IMEI.
	 * 
	 * @return always an empty string.
	 */
	protected static String getIMEI() {
		String retVal = ""; //$NON-NLS-1$
		
		return retVal;
	}
	
	/**
	 * @param url the url to create the host from.
	 * 
	 * @return the host.
	 */
	protected String getHost(String url) {
		int start = url.indexOf("/");
		start += 2;

		int end = url.indexOf("/", start);
		if (end < 0) {
			end = url.length();
		}
		return url.substring(start, end);
	}

	@Override
	public boolean isSuccessful()
	{
		return (!mError);
	}

	/**
	 * @param cleanupOnError TRUE to cleanup on error; FALSE otherwise.
	 */
	@Override
	public void setCleanupRequestsOnError(boolean cleanupOnError)
	{
		mCleanupRequestsOnError = cleanupOnError;
	}

	@Override
	public void terminate() {
		mLogger.d(TAG, "Terminating!");
		// Only sets the flag. mStop is volatile, so the running handler thread sees the change and
		// stops itself.
		mStop = true;
	}

	/**
	 * @return the request 'type' as string.
	 */
	public static String getRequestTypeById(int requestType) {
		
		// Ids not listed here yield "ERROR". The numbering matches ConnectionFactory: 1 GET, 2
		// POST, 3 PUT, 4 DELETE.
		String requestTypeString = "ERROR";
		
		switch (requestType) {
		case 1:
			requestTypeString = "GET";
		    break;
		case 2:
			requestTypeString = "POST";
		    break;
		case 4:
			requestTypeString = "DELETE";
		    break;
		case 3:
			requestTypeString = "PUT";
		    break;
		}

		return requestTypeString;
	}

	@Override
	public abstract int makeHttpRequest();
}
