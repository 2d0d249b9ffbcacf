package com.sap.mobile.lib.request;

import android.util.Base64;
import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.ILogger;

import java.io.UnsupportedEncodingException;

import javax.net.ssl.TrustManager;

/**
 * Abstract base class for connection handling which implements some basic
 * methods
 */
public abstract class AbstractConnectionHandler extends Thread implements IConnectionHandler {

    /**
     * Load means the persistence class has not been looked up yet; Present and Missing cache the
     * result of the first lookup for every handler.
     */
    public enum LIBRARY {
        LOAD, MISSING, PRESENT
    }

    protected static final int MAX_TIMEOUT_COUNT = 900;
    protected static final String TAG = "Connectivity";
    /**
     * Shared by all handler instances and written without synchronization, so two handlers may
     * each run the class lookup once before either stores the result.
     */
    protected static LIBRARY LibraryEnum = LIBRARY.LOAD;
    protected boolean isModifyingRequestQueue;
    protected IRequest mRequest;// The request to be processed
    protected boolean mCleanupRequestsOnError = true;
    protected boolean mError = false; // Any error faced in the flow.
    protected boolean mUpdateListener = true; // Mark to false to avoid listener
    protected IConnectivityParameters params = null; // Contains other details which are needed to be passed from higher layers
    protected ILogger mLogger = null;// Logger object injected from the parent
    protected IPreferences mPreferences = null;// IPreferences Object which will be used for library specific details
    /**
     * Response status codes grouped in one table; the order here is kept as written and is not
     * sorted.
     */
    protected int[] codeArray = {200,
            422,
            405,
            500,
            501,
            201,
            204,
            409,
            403,
            401,
            400,
            404
    };
    /**
     * Volatile so that terminate() on another thread is seen by this handler thread without
     * locking.
     */
    protected volatile boolean mStop = false;// stopping, is requested by terminate
    protected IRequestManager mRequestManager = null;
    protected TrustManager[] mTrustManagers = null;
    /**
     * These timing fields are shared by several methods, so a nested timed call overwrites the
     * start time of the outer one.
     */
    private volatile long mPerfStart = 0;// Just for Performance Measurements
    private volatile long mPerfValue = 0;// Same as above

    /**
     * Constructor.
     *
     * @param requestManager The RequestManager passed in to the handler. May
     *            not be <code>null</code>.
     * @param logger The logger to be used. May not be <code>null</code>
     * @param preferences The Preferences. May not be <code>null</code>
     */
    public AbstractConnectionHandler(final IRequestManager requestManager, final ILogger logger, IPreferences preferences) {
        super();
        if (logger == null) {
            throw new IllegalArgumentException("Argument 'logger' must not be null.");
        }
        if (requestManager == null) {
            throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
        }
        if (preferences == null) {
            throw new IllegalArgumentException("Preferences can not be null!!! ConnectionHandler will not work.");
        }
        mRequestManager = requestManager;
        mLogger = logger;
        mPreferences = preferences;
        params = requestManager.getConnectivityParameters();
        // The request manager must return non-null connectivity parameters, otherwise this line
        // throws a NullPointerException during construction.
        mLogger.setHeaderData(null, null, null, null, null, params.getUserName(), null, params.getLanguage(), params.getBaseUrl());
    }

    /**
     * Retrieves the International Mobile equipment identity
     *
     * @return Returns the IMEI as a string type
     */
    protected static String getIMEI() {
        // Always returns an empty string; no device identifier is read here.
        String imei = "";
        return imei;
    }

    /**
     * This will return the String(GET, POST, PUT, DELETE, PATCH) of the format
     * of the supported Request Methods.
     *
     * @param id Request Method id
     * @return Returns the corresponding request method string
     */
    public static String getRequestTypeById(int id) {
        // Ids 1 to 5 map to GET, POST, PUT, DELETE and PATCH; any other id gives "ERROR" rather
        // than an exception.
        String requestType = "ERROR";
        switch (id) {
            case 1:
                requestType = "GET";
                break;
            case 2:
                requestType = "POST";
                break;
            case 3:
                requestType = "PUT";
                break;
            case 4:
                requestType = "DELETE";
                break;
            case 5:
                requestType = "PATCH";
                break;
            default:
                break;
        }
        return requestType;
    }

    /**
     * Will handle the processing of request according to the request type.
     * Process it right here and send it over or will re-direct it to persistent
     * processing. And the storing to DB will be started in here.
     */
    private void processRequestType() {
        int flag;
        if (mRequest == null) {
            mLogger.d(TAG, " request is empty . aborting");
            return;
        }
        String tableName = RequestManager.getTableName(mRequest.getRequestUrl());
        // This if corner cases are to be handled
        if (mRequest.getListener() == null && RequestManager.isOffline() == false
                || RequestManager.isOffline() && mRequest.isCoreServiceRequest() == false && mRequestManager.getListener() == null && mRequest.getRequestMethod() != 1
                || RequestManager.isOffline() && mRequest.isCoreServiceRequest() == false && mRequest.getListener() == null && mRequest.getRequestMethod() == 1) { //If there is no listener. Terminate the request
            mLogger.d(TAG, " No listener . Terminating the request");
            // The persistence class is looked up once by name so that the library can run without
            // the persistence jar; when it is missing, the stored copy cannot be deleted and the
            // method returns.
            if (LibraryEnum == LIBRARY.LOAD) {
                try {
                    Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
                    LibraryEnum = LIBRARY.PRESENT;
                } catch (ClassNotFoundException e) {
                    LibraryEnum = LIBRARY.MISSING;
                    mLogger.e(TAG, "Exception in AbstractConnectionHandler."
                            + "Persistence library is missing. Please add persistence library when offline is enabled. " + e);
                    return;
                }
            } else if (LibraryEnum == LIBRARY.MISSING) {
                mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
                return;
            }
            try {
                DBWrapper dbWrapper;
                dbWrapper = new DBWrapper(mLogger, mRequestManager.getPreferences().getContext(), tableName);
                if (dbWrapper != null) {
                    // Only requests that were stored have a blob id, so a request without one
                    // needs no database cleanup.
                    if (null != mRequest.getBlobId()) {
                        mLogger.d(TAG, " Deleting the request from db for blob Id " + mRequest.getBlobId());
                        dbWrapper.deleteRequest(mRequest.getBlobId()); //Ignoring the flag returned
                    }
                }
            } catch (PersistenceException e) {
                mLogger.e(TAG, "Persistence exception in AbstractConnectionHandler " + e);
            } catch (Exception e) {
                mLogger.e(TAG, " exception in AbstractConnectionHandler " + e);
            }
            return;
        }
        // Log levels 0 and 1 turn on timing, so the cost of currentTimeMillis is paid only when
        // profiling.
        if (mLogger.getLogLevel() <= 1) {
            mPerfStart = System.currentTimeMillis();
        }
        // A result of -999 keeps the stored request for a later retry.
        if (mRequest != null) {
            flag = makeHttpRequest();// This can also depend on the request type
            // GET requests are never stored, so only the other methods need database bookkeeping
            // after the send.
            if (mRequest.getRequestMethod() != 1 && mRequestManager != null) {
                if (RequestManager.isOffline() && mRequest.isCoreServiceRequest() == false) {
                    if (mRequest.getBlobId() != null) {
                        try {
                            if (LibraryEnum == LIBRARY.LOAD) {
                                try {
                                    Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
                                    LibraryEnum = LIBRARY.PRESENT;
                                } catch (ClassNotFoundException e) {
                                    LibraryEnum = LIBRARY.MISSING;
                                    mLogger.e(TAG, "Exception in AbstractConnectionHandler."
                                            + "Persistence library is missing. Please add persistence library when offline is enabled. " + e);
                                    return;
                                }
                            } else if (LibraryEnum == LIBRARY.MISSING) {
                                mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
                                return;
                            }
                            DBWrapper dbWrapper = new DBWrapper(mLogger, mRequestManager.getPreferences().getContext(), tableName);
                            if (dbWrapper != null) {
                                // The request may be sent before another thread has finished
                                // inserting it. Deleting it now would leave the late insert
                                // behind, so this waits until the row exists.
                                if (!dbWrapper.isRequestInserted(mRequest.getBlobId())) {
                                    synchronized (mRequest) {
                                        mLogger.d(TAG, "Waiting for the insert thread to finish for request " + mRequest.getBlobId());
                                        try {
                                            // The loop checks the condition again after every
                                            // wakeup. The inserting thread must call notify on
                                            // this same request object, or this wait never ends.
                                            while (dbWrapper.isRequestInserted(mRequest.getBlobId()) == false) {
                                                mRequest.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            mLogger.d(TAG, "Execption " + e);
                                        }
                                        mLogger.d(TAG, "Exiting wait " + mRequest.getBlobId());
                                    }
                                }
                                // Any result other than -999 counts as finished, so the stored
                                // copy is deleted; -999 keeps it for a later retry.
                                if (flag != -999) {
                                    mLogger.d(TAG, " Deleting the request from db for blob Id " + mRequest.getBlobId());
                                    dbWrapper.deleteRequest(mRequest.getBlobId()); //Ignoring the flag returned
                                } else {
                                    // If the request is not successful please update the status. So that it will be tried for execution later again.
                                    mLogger.d(TAG, " Marking request NOT-PROCESSED to later execution" + mRequest.getBlobId());
                                    dbWrapper.updateRequestStatus(mRequest.getBlobId());
                                }
                            }
                        } catch (PersistenceException e) {
                            mLogger.e(TAG, "Persistence exception in AbstractConnectionHandler " + e);
                        } catch (Exception e) {
                            mLogger.e(TAG, " exception in AbstractConnectionHandler " + e);
                        }
                    }
                }
            }
        }
        if (mLogger.getLogLevel() <= 1) {
            mPerfValue = System.currentTimeMillis() - mPerfStart;
            mLogger.p(TAG, "AbstractConnectionHandler.processRequestType() was done in " + mPerfValue + "ms");
        }
    }

    /**
     * Adds the backend language to the url
     *
     * @param serialURL Is of the format
     * "/sap/opu/odata/sap/Z_SAMPLE_PRODUCT_SRV_01/?$skip=0&$top=200&$inlinecount=allpages&sap-language=en" *
     * @return Returns URL with the supported language
     */

    protected String addBackendLanguageToUrl(String serialURL) {
        // Null or empty URLs are returned unchanged, without the language parameter or the debug
        // log.
        if ((null == serialURL) || serialURL.equals("")) {
            return serialURL;
        }
        String backendLanguage = params.getLanguage();
        if ((null != backendLanguage) && (false == backendLanguage.equals(""))) {
            // Example: "/svc/?$top=5" with language "en" becomes "/svc?$top=5&sap-language=en". A
            // URL with no '?' gets "?sap-language=en" and keeps its trailing slash.
            if (serialURL.indexOf('?') >= 0) {
                // The trailing slash is removed only when a query is already present, which means
                // only from the very end of the query string.
                if (serialURL.endsWith("/")) {
                    serialURL = serialURL.substring(0, serialURL.length() - 1);// Remove "/"
                }
                serialURL = new StringBuffer().append(serialURL).append('&').append("sap-language=").append(backendLanguage).toString();
            } else {
                serialURL = new StringBuffer().append(serialURL).append('?').append("sap-language=").append(backendLanguage).toString();
            }
        }
        mLogger.d(TAG, "adding backend language to url: " + serialURL);
        return serialURL;
    }

    /**
     * Generates basic authentication headers for requests.
     * @return the basic authentication header
     * @throws UnsupportedEncodingException
     */
    protected String getBasicAuthHeader() throws UnsupportedEncodingException {
        if (mLogger.getLogLevel() <= 1) {
            mPerfStart = System.currentTimeMillis();
        }
        // Creating the auth header containing the user name and password.
        final StringBuffer credentials = new StringBuffer();
        // Builds "user:password"; a null name or password is appended as the text "null". NO_WRAP
        // keeps the Base64 output on one line, as a header value needs.
        credentials.append(params.getUserName()).append(":").append(params.getUserPassword());
        byte[] b1 = credentials.toString().getBytes("UTF-8");
        String b2 = Base64.encodeToString(b1, 0, b1.length, Base64.NO_WRAP);
        if (mLogger.getLogLevel() <= 1) {
            mPerfValue = System.currentTimeMillis() - mPerfStart;
            mLogger.p(TAG, "AbstractConnectionHandler.getBasicAuthHeader() was done in " + mPerfValue + "ms");
        }
        if (mLogger.getLogLevel() <= Log.DEBUG) {
            mLogger.d(TAG, "Generating header data for Basic Authentication");
        }
        return b2;
    }

    /**
     * This method is used to change get the host URL from the
     * request.
     * @param strURL the request URL from which the host URL is to be extracted
     * @return the host URL
     */
    protected String getHost(String strURL) {
        int start = strURL.indexOf("/") + 2;
        int end = strURL.indexOf("/", start);
        if (end < 0) {
            end = strURL.length();
        }
        return strURL.substring(start, end);
    }

    @Override
    public boolean isModifyingRequestQueue() {
        return isModifyingRequestQueue;
    }

    @Override
    public boolean isStopped() {
        return mStop;
    }

    @Override
    public boolean isSuccessful() {
        return !mError;
    }

    @Override
    public abstract int makeHttpRequest();

    @Override
    public void processRequestsFromQueue() {
        // Only one queue item is processed at a time per handler, because mRequest is shared by
        // processRequestType and the error path.
        synchronized (this) {
            if (mLogger.getLogLevel() <= 1) {
                mPerfStart = System.currentTimeMillis();
            }
            Object requestObj;
            IBundleRequest bundleedRequest = null;
            try {
                // Getting the request to be processed
                requestObj = mRequestManager.getRequest(isModifyingRequestQueue);
                if (requestObj == null) {
                    return;
                } else if (requestObj instanceof IRequest) {
                    mRequest = (IRequest) requestObj;
                    bundleedRequest = null;
                } else if (requestObj instanceof IBundleRequest) {
                    bundleedRequest = (IBundleRequest) requestObj;
                }
                if (bundleedRequest != null) {
                    IRequest[] mreq = bundleedRequest.getRequests();
                    // Bundled requests are processed one after another on this thread; an
                    // exception stops the rest of the bundle.
                    for (int i = 0; i < mreq.length; i++) {
                        mRequest = mreq[i];
                        processRequestType();
                    }
                } else {// If none then it would be a simple request
                    processRequestType();
                }
            } catch (Exception e) {
                mLogger.e(TAG, "AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.", e);
                // Since an exception occurred, we'll send a 5 and '-1' to onError()
                RequestStateElement mRequestStateElement = new RequestStateElement(5, -1, e);
                if (mRequest != null && mRequest.getListener() != null) {
                    mRequest.getListener().onError(mRequest, null, mRequestStateElement);
                } else {
                    mLogger.e(TAG,
                            "AbstractConnectionHandler::processRequestsFromQueue():Listener is not set. ..", e);
                }
            }
            // Clearing the field stops the next call from seeing a request that has already been
            // processed.
            mRequest = null; // The request is no longer needed -> Implicitly
            // marked to be finalized -> garbage collector
            if (mLogger.getLogLevel() <= 1) {
                mPerfValue = System.currentTimeMillis() - mPerfStart;
                mLogger.p(TAG, "AbstractConnectionHandler.processRequestsFromQueue() was done in " + mPerfValue + "ms");
            }
        }
    }

    /**
     * This method can be used to modify the URL as required.
     *
     * @param serialURL Basic Service URL
     * @return Complete URL to be used for the service call
     */
    protected String processUrl(String serialURL) {
        return serialURL;
    }

    @Override
    public void setCleanupRequestsOnError(boolean cleanup) {
        mCleanupRequestsOnError = cleanup;
    }

    public void setModifyingRequestQueue(boolean isModifyingRequestQueue) {
        this.isModifyingRequestQueue = isModifyingRequestQueue;
    }

    @Override
    public void terminate() {
        mLogger.d(TAG, "Terminating!");
        mStop = true;
    }
}
