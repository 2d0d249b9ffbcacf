package com.sap.mobile.lib.request;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

import unnamed.PerformanceAgent;
import unnamed.PerformanceAgentImpl;
import unnamed.OperationType;
import unnamed.TransactionLogWriter;
import unnamed.TraceSession;
import unnamed.UuidFactory;
import unnamed.Uuid;
import unnamed.Signer;
import unnamed.SignerFactory;

/**
 * Implementation of request handling mechanism.
 */
public class RequestManager implements IPreferenceChangeListener, IRequestManager
{
    /**
     * Log tag for connectivity stuff
     */
    protected static final String TAG = "Connectivity";
	/**
	 * Max number of threads in thread pool.
	 */
	public static final int MAX_THREADS = 4;
	/**
	 * The main handler instances
	 */
	protected IConnectionHandler[] mMainHandler;
	/**
	 * Logger library instance
	 */
	protected static ILogger mLogger = null;
	/**
	 * Reference to application preferences library
	 */
	private final IPreferences mPreferences;
	/**
	 * Reference to connectivity class containing connectivity wide stuff, like shared certificates
	 */
	private IConnectivityParameters mParameters = null;
	
	/**
	 * Listeners to notify on successful operations
	 */
	protected SuccessThread successNotifier;
	
	SSLChallengeListener sslListener;
	MutualSSLChallengeListener msslListener;
	public static AuthenticationChallengeListener authenticationListener;
	
	/**
	 * Listener to notify if app is in offline mode
	 */
	private static INetListener iNetListener = null;
	/**
	 * Whether the app is in offline mode
	 */
	private static boolean isOffline = false;
	/**
	 * Application context taken from the preferences
	 */
	private static Context context = null;
	
	enum LIBRARY {
        LOAD, MISSING, PRESENT    
    }
	
	/** library presence, checked once so the libraries are not looked up every time */
    private static LIBRARY Persistence_Cache_LibraryEnum = LIBRARY.LOAD;
    private static LIBRARY Persistence_LibraryEnum = LIBRARY.LOAD;
    
    /**
     * Queue for incoming new requests
     * queue accessed by connection handler
     */
    protected Vector<Object> mQueue = new Vector<Object>();
    
    /**
     * Priority Queue for incoming new requests
     * queue accessed by connection handler
     */
    protected Vector<IRequest> mHQueue = new Vector<IRequest>();
    
    /**
     * modifying request queue(POST,PUT,DELETE) containing store independent entities
     */
    protected Vector<IRequest> modifyingRequestQueue = new Vector<IRequest>();
    
	/**
	 * variables to support performance analysis
	 */
	private volatile long mPerfStart = 0;
	private volatile long mPerfValue = 0;
	
	private final String PERFORMANCE_TAG = "PERF";

	int prevThreadSelected = 0;
	
	/**
	 * Extracts the table name from the request url
	 * 
	 * @return tableName
	 * */
	
	public static String getTableName(String url) {
        String tableName;
        String[] tableArr = url.split("/");
        if(tableArr != null && tableArr.length >=4) {
            String temp  = tableArr[3];
            if(temp == null) {
                return "";
            }
            // indexOf finds the first occurrence, so the prefix is cut short when the same text
            // also appears earlier in the URL, for example inside the host name.
            int indexofTable = url.indexOf(temp);
            int tableLen = temp.length();
            tableName = url.substring(0, indexofTable+tableLen);
        }
        else {
            tableName = "";
        }
        return tableName;
    }

	
	/**
	 * Returns the offline mode
	 * */
	
	public static boolean isOffline() {
		return isOffline;
	}

	
	/**
	 * Processes the persistent request. 
	 * @param request
	 * */
	
	private void processPersistRequest(final IRequest request)
	{
		mLogger.d(TAG," creating queue manager");
		
		// The library lookup runs only once per process. PRESENT or MISSING is cached in the
		// static field, so a missing library is reported again on every call without another
		// Class.forName.
		if(Persistence_LibraryEnum == LIBRARY.LOAD) {
		    try {
	            Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
	            Persistence_LibraryEnum = LIBRARY.PRESENT;
	        } catch (ClassNotFoundException e) {
	            Persistence_LibraryEnum = LIBRARY.MISSING;
	            mLogger.e(TAG, "Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "+e);
	            return;
	        }
        }
        else if(Persistence_LibraryEnum == LIBRARY.MISSING) {
            mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
            return;
        }
		
        // Creating uniqueBlobId for the request.
		request.setBlobId(UUID.randomUUID().toString());
		// The request goes on the modifying queue right away, while the database write runs on its
		// own thread. A handler can therefore take the request before it has been persisted.
		modifyingRequestQueue.add(request);
		
		final String requestURL = request.getRequestUrl();
		try
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						String appID = getTableName(requestURL);
						// A URL with fewer than four parts yields "", and then nothing is
						// persisted and nobody is notified.
						if(! "".equalsIgnoreCase(appID)) {
							mLogger.d(TAG, "appID"+appID);
							DBWrapper wrapperref = new DBWrapper(mLogger, mPreferences.getContext(), appID);
							// Persisting and notify run under the request's monitor. A thread that
							// waits on the request object wakes only after the serialized copy has
							// been written.
							synchronized(request) {
							    SerializableOfflineObject obj = new SerializableOfflineObject(request, mPreferences.getAllPreferences(),mParameters);
							    wrapperref.persistRequest(obj);
							    mLogger.d(TAG, "Notifying waiting thread for " + request.getBlobId());
							    request.notify();
							}
						}
					}
					catch (PreferencesException e)
					{
						mLogger.d(TAG, " Unable to persist request" + e);
					}
					catch (Exception e)
					{
						mLogger.d(TAG, " Error occured.Unable to persist request" + e);
					}
				}
			}).start();
			
		}
		catch (Exception e)
		{
			mLogger.e(TAG, "Persistence exception in RequestManager " + e);
		}
	}
	
	/**
	 * Sets the authentication challenge listener
	 * */
	
	
	public static void setAuthenticationChallengeListener(HttpChannelListeners.IAuthenticationChallengeListner iPilot)
	{
		try
		{
			 authenticationListener = new AuthenticationChallengeListener();
			 authenticationListener.setAuthenticationChallenge(iPilot);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * Class that contains both passport & correlation id
	 */
	public class PassportAndCorrId
	{
		public String passport  = null;;
		public String corrId = null;
		
		public PassportAndCorrId(String passport, String corrId)
		{
			this.passport = passport;
			this.corrId = corrId;
		}
	}
	
	/**
	 * Creates the request manager.
	 *
	 * @param logger         Logger implementation instance. Can't be null.
	 * @param preferences    Application preferences library instance. Can't be null.
	 * @param libParams		 Connectivity global parameters such as device ID, shared sslContext etc.
	 * @param threads        Number of threads in the thread pool which handles reqeusts.
	 */
	public RequestManager(ILogger logger,
			IPreferences preferences,
			IConnectivityParameters libParams,
			int threads)
	{
		if (logger == null)
		{
			throw new IllegalArgumentException(
			"Argument 'logger' must not be null.");
		}
		mLogger = logger;
		mParameters = libParams;
		mPreferences = preferences;
		// The context is stored in a static field before the null check below, so setListener can
		// use it later. This is also why a RequestManager must exist before setListener is called.
		if(mPreferences != null ) {
		    context = mPreferences.getContext();
		}
		if (mPreferences == null)
		{
			mLogger.w(TAG, "Preferences can not be null!!! RequestManager will not work.");
			throw new IllegalArgumentException(
			"Preferences can not be null!!! RequestManager will not work.");
		}

		// These three names must match the keys handled in onPreferenceChanged. LOG_LEVEL is
		// registered but ignored there.
		mPreferences.registerPreferenceChangeListener("LOG_LEVEL", this);
		mPreferences.registerPreferenceChangeListener("CONNECTIVITY_HANDLER_CLASS_NAME", this);
		mPreferences.registerPreferenceChangeListener("SAPPASSPORT_ENABLED", this);

		// The thread count is clamped to the range 1..MAX_THREADS. For example, 10 gives 4, 0
		// gives 1 and -2 gives 1.
		if (threads > MAX_THREADS)
		{
			mThreads = MAX_THREADS;
		}
		else
		{
			mThreads = threads;
		}
		if (mThreads < 1)
		{
			mThreads = 1;
		}


		try {
			// pull init preferences from Preferences
			mMainHandlerClassName = mPreferences.getStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME");
			mPassportEnabled = mPreferences.getBooleanPreference("SAPPASSPORT_ENABLED");
		}catch (PreferencesException e) {
			mLogger.e(TAG, "Preferences error!", e);
		}

		// 3 is the debug log level
		if (mLogger.getLogLevel()<=Log.DEBUG)
		{
			StringBuilder sb = new StringBuilder("Starting " + "RequestManager" + " with");
			sb.append(" Logger:").append((logger==null)?"null!":logger.getClass().getName());
			sb.append(" Preferences:").append((mPreferences==null)?"null!":mPreferences.toString());
			sb.append(" ConnectivityParameters:").append((mParameters==null)?"null!":mParameters.toString());
			mLogger.d(TAG, sb.toString());
		}
	}



	/**
	 * Starts the socket handler 
	 */
	
	private void startSocketHandler(boolean cleanupRequestsOnError,
			boolean letThreadTimeOut, boolean forModifyingRequestQueue)
					throws InvalidHandlerClassException {
		// 1 is the performance log level
		if (mLogger.getLogLevel()<=1)
		{
			mPerfStart = System.currentTimeMillis();
		}

		mLogger.d(TAG, "Connection handler is '" + mMainHandlerClassName + "' threads=" + mThreads);

		// The old handler array is replaced without terminating its handlers, so any that are
		// still running are no longer tracked here.
		mMainHandler = new IConnectionHandler[mThreads];

		

		Class<?>[] ctorSigHandler =
		{ IRequestManager.class, ILogger.class, IPreferences.class, Boolean.class };
		Object[] ctorArgHandler =
		{ this, mLogger, mPreferences, forModifyingRequestQueue };
		Constructor<?> ctorHandler;
		try
		{
			// The handler class must have a public constructor taking exactly (IRequestManager,
			// ILogger, IPreferences, Boolean), in that order. Otherwise NoSuchMethodException is
			// thrown, which becomes InvalidHandlerClassException.
			ctorHandler = Class.forName(mMainHandlerClassName).getConstructor(ctorSigHandler);

			for (int i = 0; i < mMainHandler.length; i++)
			{
				// If one handler fails to build or start, only that one is logged and its slot
				// stays null. The others still start.
				try
				{
					mMainHandler[i] = (IConnectionHandler) ctorHandler
							.newInstance(ctorArgHandler);
					mMainHandler[i].setCleanupRequestsOnError(cleanupRequestsOnError);

					if (mMainHandler[i] instanceof SocketConnectionHandler) {
						((SocketConnectionHandler)mMainHandler[i]).setLetThreadTimeOut(letThreadTimeOut);
					}

					((Thread) mMainHandler[i]).start();
				}
				catch (Exception e)
				{
					mLogger.e(getClass().getName(),
							"Error calling ctor of " + mMainHandlerClassName, e);
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			mLogger.e(getClass().getName(), "Can't find class: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException(
					"Handler class can not be found: " + mMainHandlerClassName, e);
		}
		catch (SecurityException e)
		{
			mLogger.e(getClass().getName(),
					"Can't find access class or constructor: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException("Handler class or constructor can not be accessed",
					e);
		}
		catch (NoSuchMethodException e)
		{
			mLogger.e(getClass().getName(), "Can't find cunstuctor: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException(
					"No valid constructor can be found for Handler class:  " + mMainHandlerClassName,
					e);
		}

		if (mLogger.getLogLevel()<=1)
		{
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "RequestManager.startSocketHandler() was done in " + mPerfValue + "ms");
		}
	}


	/**
	 * Adds passport and correlation ID to the HTTP header.
	 *
	 * @param request This passport should be added to <b>request</b> header
	 */
	public void addPassport(IRequest request) {
		PassportAndCorrId corrIdPassportPair = getNetPassport( request );
		Map<String, String> headers = request.getHeaders();
		if( null == headers )
			headers = new HashMap<String, String>();
		// The passport header is put into the existing header map, or into a new one when the
		// request has none. setHeaders below stores the map in either case.
		headers.put("SAP-PASSPORT", corrIdPassportPair.passport);

		// The correlation id has the form "<session id>-<e2e step>-1", with a fixed final counter
		// of 1.
		StringBuilder sb = new StringBuilder(TraceSession.getInstance().getSessionId().getText())
				.append("-").append(Logger.e2eStep)
				.append("-").append(1);

		headers.put("X-CorrelationID", sb.toString());

		request.setPassport( corrIdPassportPair.passport );

		request.setHeaders(headers);

		mLogger.d(TAG, "Added Correlation ID and SAP Passport: "+ corrIdPassportPair.corrId + ", "+ corrIdPassportPair.passport );
	}	

	/**
	 * Clears pending requests.  
	 * Warning : This method clears all pending requests from the database 
	 * */	
	@Override	
	public void clearPendingRequests(ILogger logger, Context context) {
        logger.d(TAG, "clearPendingRequests");
        // The request table is dropped only in offline mode, which setListener turns on. Otherwise
        // nothing is cleared.
        if(isOffline) {
            if(Persistence_LibraryEnum == LIBRARY.LOAD) {
                try {
                    logger.d(TAG, "attempting load persistence");
                    Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
                    Persistence_LibraryEnum = LIBRARY.PRESENT;
                } catch (ClassNotFoundException e) {
                    Persistence_LibraryEnum = LIBRARY.MISSING;
                    logger.d(TAG, " persistence lib load failed");
                    logger.e(TAG, "Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "+e);
                    return;
                }
            }
            else if(Persistence_LibraryEnum == LIBRARY.MISSING) {
                mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
                return;
            }
            DBWrapper.dropRequestTable(mLogger, context);
        }
        else {
            logger.d(TAG, "Not offline");
        }
    }


	/**
	 * Turns on performance logging.
	 */
	public void enablePerformanceLogging()
	{
		isPerformanceLoggingEnabled = true;
	}

	/**
	 * Gets currently pending requests. Note this doesn't include request currently being processed.
	 *
	 * @return List of pending requests.
	 */
	public synchronized Vector<IRequest> getAllRequests(boolean forModifyingRequestQueue)
	{
		Vector<IRequest> list = new Vector<IRequest>();
		if (forModifyingRequestQueue)
		{
			for (int i = 0; i < modifyingRequestQueue.size(); i++)
			{
				list.add(modifyingRequestQueue.elementAt(i));
			}
		}
		else
		{
			// The priority requests come first, in the same order that getRequest hands them out.
			list.addAll(mHQueue);

			for (int i = 0; i < mQueue.size(); i++)
			{
				list.add((IRequest) mQueue.elementAt(i));
			}
		}

		return list;
	}
	/**
	 * Returns Connectivity Parameters in the current session
	 *
	 * @return IConnectivityParameters 
	 */
	public IConnectivityParameters getConnectivityParameters() {
		return mParameters;
	}
	/**
	 * Returns listener
	 *
	 * @return Listener
	 */
	public INetListener getListener() {
		return iNetListener;
	}
	/**
	 * Gets current logger instance.
	 *
	 * @return Logger instance reference.
	 */
	public ILogger getLogger()
	{
		return mLogger;
	}


	/**
	 * Creates a passport and correlation ID for the request.
	 */
	public synchronized PassportAndCorrId getNetPassport(IRequest request)
	{
		if (mLogger.getLogLevel()<=1)
		{
			mPerfStart = System.currentTimeMillis();
		}

		// A new key id is generated for each request and also stored as the request's transaction
		// id. The IV and version come from the shared TraceSession, so all requests in a session
		// share them.
		Signer createdSigner = SignerFactory.create();
		Uuid key = UuidFactory.newUuid();
		//create a random UUID
		createdSigner.setKeyId(key);
        
		createdSigner.setIv(TraceSession.getInstance().getSessionId());
		createdSigner.setVersion(TraceSession.getInstance().getSessionVersion());

		String sapPassport = createdSigner.sign();


		String correlationId = TraceSession.getInstance().getSessionId().getText();


		request.setTransId(key.getText());

		PassportAndCorrId corrIdPassportPair = new PassportAndCorrId(sapPassport, correlationId);

		if (mLogger.getLogLevel()<=1)
		{
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "getNetPassPort() was done in " + mPerfValue + "ms");
		}

		if (mLogger.getLogLevel()<=Log.DEBUG)
		{
			mLogger.d(TAG, "Returning passport '" + corrIdPassportPair.passport + "' with correlation ID '"
					+ corrIdPassportPair.corrId + "'");
		}

		return corrIdPassportPair;
	}


	public IPreferences getPreferences() {
		return mPreferences;
	}
	/**
	 * Gets current priority queue size. Note this doesn't include any request currently being processed.
	 *
	 * @return Size of the request queue.
	 */
	public int getQueueSize(boolean forModifyingRequestQueue)
	{
		if (forModifyingRequestQueue)
		{
			return modifyingRequestQueue.size();
		}
		else
		{
			return mQueue.size() + mHQueue.size();
		}
	}


	/**
	 * Retrieves a request from the beginning of the current requests queue. If there are
	 * priority requests in the priority queue the latter will be returned. Otherwise the
	 * request is taken from the regular queue. If there is no any request waiting in the
	 * queue null will be returned.
	 *
	 * @return Request instance from the current requests queue. If there is no any request
	 *         pending null will be returned.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Object getRequest(boolean forModifyingRequestQueue)
	{
		mLogger.p(TAG, "Entering REquestManager.getRequest()");

		Object ret  = null;
		if (forModifyingRequestQueue)
		{
			if (modifyingRequestQueue.size() > 0)
			{
				ret = modifyingRequestQueue.firstElement();
				modifyingRequestQueue.removeElementAt(0);
			}
		}
		else
		{
			try{ 
				if (mHQueue.size() > 0)
				{
					ret = mHQueue.firstElement();
					mHQueue.removeElementAt(0);
				}
				else
				{
					// When both queues are empty, firstElement throws NoSuchElementException and
					// null is returned.
					ret = mQueue.firstElement();
					mQueue.removeElementAt(0);
				}
			}catch(NoSuchElementException ne){
				// both queues are empty
			}
		}
		mLogger.p(TAG, "Exiting REquestManager.getRequest() with " + ((ret == null)?"null.":"a request."));
		return ret;
	}

	public synchronized boolean hasRequests(boolean forModifyingRequestQueue)
	{
		boolean ret = false;
		if (forModifyingRequestQueue)
		{
			ret = modifyingRequestQueue.size() > 0;
		}
		else
		{
			ret = (mHQueue.size() > 0) || (mQueue.size() > 0);
		}
		return ret;
	}

	/**
	 * Returns current performance logging mode.
	 *
	 * @return true if timed logging is on.
	 */
	public boolean isPerformanceLoggingEnabled()
	{
		return isPerformanceLoggingEnabled;
	}

	/**
	 * Queues all requests of the bundle. If whole process goes O.K.
	 * request listener onSuccess() will be called otherwise, its onError().
	 *
	 * @param bundleRequest Bundle of request transfer objects.
	 */
	public void makeRequest(IBundleRequest bundleRequest)
	{
		if(bundleRequest == null) return;

		/** add passport to all the requests in bundle request */
		final IRequest[] requests = bundleRequest.getRequests();
		
		// An empty or missing bundle queues nothing, and no listener is told.
		if(requests == null || requests.length == 0) return;
		else if(isPerformanceLoggingEnabled){
			perfTimer = PerformanceAgentImpl.getInstance();
			perfTimer.startInterval("makeRequest-E2E", OperationType.HttpRequest);
		}
		
		// empty for client bundle request
		bundleRequest.clearRequests();
		
		for (int j =0; j<requests.length; j++) {
			final IRequest request =requests[j];
			if( TransactionLogWriter.getInstance().isSuspended() ) {
			    addPassport(request);
			}
		    
		    //add client request to bundle request
		    bundleRequest.addRequest(request);

		    boolean offlineRequestProcessed = false;
		    // Request method 1 is excluded from offline persisting and is the only method that
		    // gets delta handling. Every other method, except core service requests, is persisted
		    // while offline.
		    if(isOffline  &&  1 != request.getRequestMethod() && !request.isCoreServiceRequest()) {
		        processPersistRequest(request);
		        offlineRequestProcessed = true;
		    }
		    else {
		        //Add request to the queue, 3 is the high priority
		        if (request.getPriority() == 3)	{ mHQueue.add(request);}
		        else { mQueue.add(request); }
		    }
			
			//Fastforwarding Or Updating the Delta link 
			if( 1 == request.getRequestMethod() && !request.isCoreServiceRequest() && !request.isDeltaHandlingDisabled()) {
			    mLogger.d(TAG, " deltaLink Handling");
			    if(Persistence_Cache_LibraryEnum == LIBRARY.LOAD) {
			        try {
			            Class.forName("com.sap.mobile.lib.cache.Cache");
			            Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
			            Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
			        } catch (ClassNotFoundException e) {
			            Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
			            mLogger.e(TAG, "Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "+e);
			        }
		        }
		        else if(Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
		            mLogger.e(TAG, "Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
		        }
			    if(Persistence_Cache_LibraryEnum == LIBRARY.PRESENT)
			    DeltaLinkHandler.handle(request, mLogger, mPreferences);
			}
			
			try {
				// The handler check runs once for each request in the bundle. The third argument
				// picks the modifying-queue handlers only when this request was persisted.
				prepareSocketHandler(true,false,offlineRequestProcessed);	
			} catch (final InvalidHandlerClassException e) {
				final INetListener listener = getListener();
				new Thread(new Runnable()
				{
					public void run()
					{			           
						RequestStateElement rse = new RequestStateElement(5, e);
						// If the handler fails, every request in the bundle is reported, even the
						// ones already queued. Offline non-core requests report through the global
						// listener, and the rest through their own.
						for ( IRequest r : requests ) {
							if( null != r ) {
								if (isOffline && !r.isCoreServiceRequest()) {
									if (listener != null) {
										listener.onError(r, null, rse);
									}
								} else {
									INetListener listener = r.getListener();
									if (listener != null)
									{
										listener.onError(r, null, rse);
									}
								}
							}
						}
					}
				}).start();
			}
		    
		}
		
	}
	
	
	/**
	 * Main request logic. Queues the request to be sent to the target host. If whole process goes O.K.
	 * request listener onSuccess() will be called otherwise, its onError().
	 *
	 * @param request Request transfer object.
	 */
	public void makeRequest(IRequest request)
	{
		if(request == null) return;

		if(isPerformanceLoggingEnabled){
			perfTimer = PerformanceAgentImpl.getInstance();
			perfTimer.startInterval("makeRequest-E2E", OperationType.HttpRequest);
		}
		
		// for batch requests, construct the body before queueing the request
		if (request instanceof BatchRequest){
			try {
				// The cast assumes that batch requests keep their headers in a HashMap. Any other
				// map type throws ClassCastException, which this catch does not handle.
				HashMap<String, String> tempHeaders = (HashMap<String, String>) request.getHeaders();
				// The old Content-Type is removed so that the multipart boundary value is the only
				// one sent.
				if (tempHeaders.containsKey("Content-Type")){
					tempHeaders.remove("Content-Type");
				}
				tempHeaders.put("Content-Type", "multipart/mixed; boundary=" + BatchRequest.BATCH_BOUNDARY_TEXT);
				request.setHeaders(tempHeaders);

				((BatchRequest) request).buildPostBody();
			} catch (ConnectivityException e) {
				RequestStateElement rse = new RequestStateElement(5, e);
				INetListener listener = request.getListener();
				if (listener != null)
				{
					listener.onError(request, null, rse);
				}
				return;
			}
		}
		
		// A passport is added only while the transaction log writer is suspended.
		if( TransactionLogWriter.getInstance().isSuspended() ) {
			addPassport(request);
		}
		
		boolean offlineRequestProcessed = false;
		if(isOffline && 1 != request.getRequestMethod() && !request.isCoreServiceRequest()) {
		    processPersistRequest(request);
		    offlineRequestProcessed = true;
		}
		else {
			//Add request to the queue, 3 is the high priority
			if (request.getPriority() == 3)	{ mHQueue.add(request);}
			else { mQueue.add(request); }
			if (mLogger.getLogLevel() <= Log.DEBUG) {
				StringBuilder sb = new StringBuilder();
				sb.append("A ");
				if (request.getPriority() == 3) {
					sb.append("high priority ");
				}
				sb.append("request has been added to the in-memory queue.");
				mLogger.d(TAG, sb.toString());
			}
		}
		
		//Fastforwarding Or Updating the Delta link 
		if( 1 == request.getRequestMethod() && !request.isCoreServiceRequest()&& !request.isDeltaHandlingDisabled()) {
		    mLogger.d(TAG, " deltaLink Handling");
		    if(Persistence_Cache_LibraryEnum == LIBRARY.LOAD) {
		        try {
		            Class.forName("com.sap.mobile.lib.cache.Cache");
		            Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
		            Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
		        } catch (ClassNotFoundException e) {
		            Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
		            mLogger.e(TAG, "Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "+e);
		        }
	        }
	        else if(Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
	            mLogger.e(TAG, "Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
	        }
		    if(Persistence_Cache_LibraryEnum == LIBRARY.PRESENT)
		    DeltaLinkHandler.handle(request, mLogger, mPreferences);
		}

		try {
			prepareSocketHandler(true,false,offlineRequestProcessed);	
		} catch (final InvalidHandlerClassException e) {
			final INetListener listener = (isOffline && !request.isCoreServiceRequest()) ? getListener() : request.getListener();
			new Thread(new Runnable()
			{
				public void run()
				{			           
					RequestStateElement rse = new RequestStateElement(5, e);
					if (listener != null)
					{
						listener.onError(request, null, rse);
					}
				}
			}).start();
		}
	}




	/**
	 * Notifies the class about preference change.
	 * Do not call this from outside!
	 *
	 * @param name Name of the preference.
	 * @param obj Preference object. This must be castable to the right preference type.
	 */
	public void onPreferenceChanged(String name, Object obj)
	{
		if (name != null && obj != null)
		{
			mLogger.d(TAG, "Got preference change notification: '" + name + "' to value '" + obj + "'");
			if ("CONNECTIVITY_HANDLER_CLASS_NAME".equals(name)) {
				mLogger.d(TAG, "Changing main handler by preference from '" 
						+ mMainHandlerClassName + "' to '" + obj + "'");
				// The new class name takes effect only the next time startSocketHandler runs.
				// Handlers that are already running keep their old class.
				mMainHandlerClassName = (String) obj;
			}
			if ("SAPPASSPORT_ENABLED".equals(name)) {
				// A value that is not a Boolean throws ClassCastException, and this method does
				// not catch it.
				mPassportEnabled = (Boolean) obj;
			}
		}
	}


	/**
	 * Checks to see if a connection handler should be started and starts it if needed.
	 */
	public void prepareSocketHandler(boolean cleanupRequestQueueOnError, boolean letThreadTimeOut, boolean forModifyingRequestQueue) throws InvalidHandlerClassException
	{
		// Only one SuccessThread is created per manager, before any handler can answer a request.
		// terminate() never clears or stops it, so it is reused afterwards.
		if (successNotifier == null)
		{
			if (mLogger.getLogLevel()<=1)
			{
				mPerfStart = System.currentTimeMillis();
			}

			successNotifier = new SuccessThread();
			successNotifier.start();

			if (mLogger.getLogLevel()<=1)
			{
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "SuccessThread started in " + mPerfValue + "ms");
			}
		}

		if (mMainHandler != null)
		{

			// The loop breaks on the first handler that is live and serves the wanted queue. If a
			// handler fails the test, startSocketHandler builds and starts a fresh array of
			// mThreads handlers once, and the loop ends.
			for (IConnectionHandler con : mMainHandler)
			{
				// Requests persisted in offline mode use handlers flagged for the modifying queue,
				// and normal requests use the others. A live handler of the other kind therefore
				// does not count.
				if ((con != null) && (!con.isStopped()) && (con.isModifyingRequestQueue() == forModifyingRequestQueue))
				{
					break;
				}
				else {
					mLogger.d(TAG, "Starting connection handler instance.");
					startSocketHandler(cleanupRequestQueueOnError, letThreadTimeOut, forModifyingRequestQueue);
					break;
				}
			}
		}
		else {
			mLogger.d(TAG, "Starting connection handler instance(s).");
			startSocketHandler(cleanupRequestQueueOnError, letThreadTimeOut, forModifyingRequestQueue);
		}
	}


	public void sendLog(String url)
	{
		IRequest rmReq = new BaseRequest();
		// Method 2 marks this as an upload of the logger's text. It skips passport, offline and
		// priority handling; its outcome is only logged.
		rmReq.setRequestMethod(2);
		rmReq.setRequestUrl(url);
		rmReq.setCoreServiceRequest(true);
		rmReq.setListener(new INetListener()
		{
			public void onSuccess(IRequest request, IResponse response)
			{
				mLogger.d(TAG, "sendLog: log sent to " + request.getRequestUrl());
			}

			public void onError(IRequest request, IResponse response, IRequestStateElement state)
			{
				mLogger.e(TAG, "sendLog: sending failed with code " + state.getErrorCode());
			}
		});

		try
		{
			rmReq.setData(mLogger.toString().getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// data is left unset
		}

		mQueue.add(rmReq);
		try
		{
			prepareSocketHandler(true, false, false);
		}
		catch (InvalidHandlerClassException e)
		{
			mLogger.e(TAG, "sendLog: " + e);
		}
	}


	/**
	 * Notifies a listener about successful operation. This method will post info
	 * into the queue meaning the listener won't be called before processing 
	 * the previous ones. Listening methods will be called from dedicated thread.
	 *
	 * @param listener Reference to end-user listener.
	 * @param request Reference to processed request.
	 * @param response Reference to response from server.
	 */
	public void sendOnSuccess(
			final INetListener listener,
			final IRequest request,
			final IResponse response)
	{
		if (listener != null)
		{
			try { // keep the xsrf token and cookies sent back by the server
				// The token and cookies are captured only from method-1 responses, and only when
				// XCSRF is enabled. Any failure here is logged and does not stop the success
				// notification.
				if(true == ConnectivityParameters.isXcsrfEnabled.booleanValue() && request.getRequestMethod() == 1 && response.containsHeader("x-csrf-token") ){
					
						BaseRequest.xsrfToken = response.getHeaders("x-csrf-token")[0].getValue();
						
						if(mMainHandlerClassName.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")){
							
							HeaderIterator hi = new BasicHeaderIterator(response.getAllHeaders(), "set-cookie");
							// The cookies from the previous response are cleared first, so that
							// only the latest server cookies are kept.
							if(BaseRequest.setCookie.size() != 0){// so that previous attempts cookie details get cleared
								while(!BaseRequest.setCookie.isEmpty())
									BaseRequest.setCookie.remove(0);
							}
							while(hi.hasNext()){
								BaseRequest.setCookie.add(hi.nextHeader().getValue());
							}
						}
					
				}
				
			} catch(Exception e) {
				mLogger.d(TAG, "either xsrf or set-cookie not obtained from server");
			}
			SuccessObject suc = new SuccessObject(listener, request, response);
			// successNotifier is created in prepareSocketHandler. If it is called before any
			// request has been made, this throws NullPointerException.
			successNotifier.notify(suc);
			
			if(isPerformanceLoggingEnabled){
				perfTimer = PerformanceAgentImpl.getInstance();
				perfTimer.stopInterval("makeRequest-E2E");
				mLogger.p(PERFORMANCE_TAG, "RR-Headers:"+ perfTimer.getInterval("makeRequest-E2E").toHeader());
				mLogger.p(PERFORMANCE_TAG, "RR-Readings:"+ perfTimer.getInterval("makeRequest-E2E").toRow());
			}

			
			if (mLogger.getLogLevel()<=Log.DEBUG)
			{
				mLogger.d(TAG, "Sending success notification to " + listener.toString());
			}
		}
	}


	public void setListener(INetListener listener) {
		
		// Registering a listener is what switches the whole process into offline mode. Nothing
		// here switches it back.
		isOffline = true;
		iNetListener = listener;
		if(context !=null){
			// The pending-request processor runs on its own thread, and only when an earlier
			// constructor has saved a context.
			PendingRequestProcessor processor = new PendingRequestProcessor(context);
	        processor.start();
		}
		else {
		    mLogger.e(TAG, "Error in RequestManager. Please create RequestManager.class instance before setting the listner.");
		}

	}
			
	public final void setMainHandlerClassName(String mainHandlerClassName) {
		if (mLogger.getLogLevel()<=Log.DEBUG)
		{
			mLogger.d(TAG, "mainHandlerClassName value old:" + mMainHandlerClassName + " new:" + mainHandlerClassName);
		}
		mMainHandlerClassName = mainHandlerClassName;
	}


	/* (non-Javadoc)
	 * @see com.sap.mobile.lib.request.IRequestManager#setModifyingRequestQueue(java.util.Vector)
	 */
	public void setModifyingRequestQueue(Vector<IRequest> modifyingRequestQueue) {
		this.modifyingRequestQueue = modifyingRequestQueue;
	}

	public void setMutualSSLChallengeListener(HttpChannelListeners.IMutualSSLChallengeListener mSSLListener) {
		try {
			// A null listener is rejected by throwing into the catch below, so the registered
			// client-certificate listener stays unchanged.
			if(mSSLListener == null ) throw new Exception();
			
			msslListener = new MutualSSLChallengeListener();
			msslListener.setmSSLChallenge(mSSLListener);
			HttpsTrustManager.setClientCertificateListener(msslListener);
			mLogger.i(TAG, "Setting application Client Certificate Listener");
		} catch (Exception e) {
			mLogger.e(TAG, "Error eetting application Client Certificate Listener");
			e.printStackTrace();
		}
	}

	/**
	 * Sets the SSLChallengeListener listener
	 * */
	
	public void setSSLChallengeListener(HttpChannelListeners.ISSLChallengeListener iPilot) {
		try {
			sslListener = new SSLChallengeListener();
			sslListener.setsslChallenge(iPilot);
			HttpsTrustManager.setTrustManagerListener(sslListener);
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Terminates all the handler threads and removes all pending requests.
	 */
	public synchronized void terminate()
	{
		mLogger.d(TAG, "RequestManager terminate() ");
		if (isOffline) {
		    // The persisted queue and the database table are cleared only in offline mode. The
		    // in-memory queues are always cleared.
		    modifyingRequestQueue.removeAllElements();
		    clearPendingRequests(mLogger, mPreferences.getContext());
		}
		else {
		    mLogger.d(TAG, "app is not offline ");
		}
		mQueue.removeAllElements();
		mHQueue.removeAllElements();
		mLogger.d(TAG, "RequestManager terminated!");
	    
	    // the success thread is left running
		if (successNotifier != null) {
		}
		
		if (mMainHandler != null) {
			for (int i = 0; i < mMainHandler.length; i++) {
				if (mMainHandler[i] != null) {
					mMainHandler[i].terminate();
				}
			}
			// Clearing the array makes the next prepareSocketHandler start a fresh set of
			// handlers.
			mMainHandler = null;
		}
	}




	/**
	 * Performance measurement variables
	 */
	protected boolean isPerformanceLoggingEnabled = false;
	protected boolean mPassportEnabled = false;
	
	PerformanceAgent perfTimer;
	/**
	 * Handler class name
	 */
	protected String mMainHandlerClassName = "com.sap.mobile.lib.request.SocketConnectionHandler";
	/**
	 * Number of threads in the thread pool.
	 */
	private int mThreads;


    /**
	 * Thrown when the connection handler class can't be found or accessed.
	 */
	static final class InvalidHandlerClassException extends Exception
	{
		private static final long serialVersionUID = 17593987L;

		/**
		 * @see java.lang.Exception#Exception();
		 */
		public InvalidHandlerClassException()
		{
			super();
		}

		/**
		 * @see java.lang.Exception#Exception(java.lang.String);
		 */
		public InvalidHandlerClassException(String message)
		{
			super(message);
		}

		/**
		 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable);
		 */
		public InvalidHandlerClassException(String message, Throwable cause)
		{
			super(message, cause);
		}

		/**
		 * @see java.lang.Exception#Exception(java.lang.Throwable);
		 */
		public InvalidHandlerClassException(Throwable cause)
		{
			super(cause);
		}
	}

        /**
                 * Thread handling successful notification queue.
                 */
        public static class SuccessThread extends Thread
        {
                /** the thread status*/
                private boolean run = true;
                /** the thread queue*/
                private final ConcurrentLinkedQueue<SuccessObject> queue = new ConcurrentLinkedQueue<SuccessObject>();

                /** the thread constructor*/
                private SuccessThread()
                {
                        setName("SuccessThread");
                }

                /**
                 * stops the thread
                 */
                public void die()
                {
                        // Pending callbacks are dropped, not run. The loop sees run == false only
                        // after it wakes.
                        queue.clear();
                        run = false;

                        // notify() needs this object's monitor, or it throws
                        // IllegalMonitorStateException.
                        synchronized(this)
                        {
                           notify();
                        }
                }

                /**
                 * the thread notifier
                 */
        public void notify(SuccessObject success)
                {
                        // The item is queued before notify() so the woken worker finds it on its
                        // next poll.
                        queue.add(success);

                        synchronized(this)
                        {
                           notify();
                        }
                }

        /**
                 * the worker thread
                 */
                @Override
                public void run()
                {
                        // Drains every queued callback before it waits again, so one wake-up
                        // handles any number of notify(SuccessObject) calls that came in while it
                        // was busy.
                        while (run)
                        {
                                SuccessObject success = queue.poll();

                                if (success != null)
                                {
                                        // Callbacks run one at a time in queue order on this
                                        // single thread, so a slow onSuccess delays every later
                                        // one.
                                        success.execute();
                                        continue;
                                }
                                
                                try
                                {
                                   synchronized(this)
                                   {
                                      // The queue is checked again under the monitor, so an item
                                      // added after the empty poll is picked up without waiting.
                                      if (queue.isEmpty())
                                      {
                                         wait();
                                      }
                                   }
                                }
                                catch (InterruptedException e)
                                {
                                        // Resume loop
                                }
                        }
                }
        }

        /**
         * HTTP/S connection success callback object.
         */
        public class SuccessObject
        {
                /**
                 * the listener registered to receive messages
                */
                private final INetListener listener;
                /**
                 * the request
                */
                private final IRequest request;
                /**
                 * the response for the request
                */
                private final IResponse response;

                /**
                 * @param listener Request initiator registered listener instance.
                 * @param request Request object.
                 * @param response Response container object.
                 */
                SuccessObject(final INetListener listener,
                                final IRequest request,
                                final IResponse response)
                {
                        this.listener = listener;
                        this.request = request;
                        this.response = response;

                        if (mLogger.getLogLevel()<=Log.DEBUG)
                        {
                                StringBuilder sb = new StringBuilder("A SuccessObject has born");
                                sb.append(" Listener:").append(listener.toString());
                                sb.append(" Request:").append((request==null)?"null (push)":request.toString());
                                sb.append(" Response:").append((response==null)?"null":response.toString());
                                mLogger.d(TAG, sb.toString());
                        }
                }

                /**
                 * Request queue executor method
                 */
                public void execute()
                {
                        try
                        {
                                if (mLogger.getLogLevel()<=Log.DEBUG)
                                {
                                        StringBuilder sb = new StringBuilder("Notifying ");
                                        sb.append(listener.toString());
                                        sb.append(" with response:").append((response==null)?"null!":response.toString());
                                        mLogger.d(TAG, sb.toString());
                                }

                                if (mLogger.getLogLevel()<=1)
                                {
                                        // These timing fields are shared with the request threads,
                                        // so with concurrent work the logged duration may mix two
                                        // measurements.
                                        mPerfStart = System.currentTimeMillis();
                                }

                                // Any exception from the listener is caught and logged below, so
                                // one failing listener never stops the SuccessThread loop.
                                listener.onSuccess(request, response);

                                if (mLogger.getLogLevel()<=1)
                                {
                                        mPerfValue = System.currentTimeMillis() - mPerfStart;
                                        mLogger.p(TAG, "Listener notification was done in " + mPerfValue + "ms");
                                }
                        }
                        catch (Exception e)
                        {
                                mLogger.e(TAG, "Error during calling OnSuccess()!", e);
                        }
                }
        }
        
        public static final class SSLChallengeListener implements HttpsTrustManager.TrustManagerListener
	{
		                
		        /**
		         * the handler
		         */
		        private HttpChannelListeners.ISSLChallengeListener sslchallenge_Listener = null;
				
		        /**
		         * Set the SSL challenge listener
		         */
		        private void setsslChallenge(HttpChannelListeners.ISSLChallengeListener osslchallenge_Listener) {
		                this.sslchallenge_Listener = osslchallenge_Listener;
		        }
		        
		@Override
		public boolean checkServerTrusted(X509Certificate[] chain) {
				// If no SSL challenge listener has been set, this throws NullPointerException
				// during the trust check.
				return sslchallenge_Listener.isServerTrusted(chain);	
		}
        
	}
        
    public final static class AuthenticationChallengeListener implements HttpChannelListeners.IAuthenticationChallengeListner{
            /**
             * the handler
            */
          private HttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener = null;
            /**
            * Set the Authentication challenge
            */
           private void setAuthenticationChallenge(HttpChannelListeners.IAuthenticationChallengeListner ohttpauthentication_listner) {
               this.httpauthentication_Listener = ohttpauthentication_listner;
           }
		@Override
		public HttpChannelListeners.ICredential OnAuthenticationFailed(HttpChannelListeners.Authenticationschema schema,HttpResponse response) {
			return httpauthentication_Listener.OnAuthenticationFailed(schema, response);
		}
    	
    }
     
	public static final class MutualSSLChallengeListener implements HttpsTrustManager.ClientCertListener {
		private HttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener = null;

		private void setmSSLChallenge(HttpChannelListeners.IMutualSSLChallengeListener omsslchallenge_Listener) {
			this.msslchallenge_Listener = omsslchallenge_Listener;
		}

		@Override
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate(String alias) {
			// The alias is ignored, and the application listener chooses the certificate.
			return msslchallenge_Listener.getClientCertificate();
		}

	}
}
