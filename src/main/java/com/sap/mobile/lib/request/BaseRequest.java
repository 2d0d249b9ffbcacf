package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class should be used for creating all the type of request that are to be
 * addEntry to requestManager queue
 */
public class BaseRequest implements IRequest {

    /**
     * Static fields are shared by every request, so the token, cookies and stream flag are global
     * and not tied to a single request.
     */
    protected static String HostURL = ""; // Host URL of the service
    protected static String xsrfToken = "";//XSRF Token used to prevent XSRF attacks
    protected static ArrayList<String> setCookie = new ArrayList<String>();//to store cookie, the value of Set-Cookie header sent in responses
    protected static boolean isStreamEnabled = false;//if true We are going to do post directly from stream
    private static final long serialVersionUID = -6469934579888130717L;
    private String blobId;// This will be usedto identify the request among, and in the DB for e.g.
    private transient InputStream iStream;// Request data when using stream.
    protected byte[] mData;// Here goes your request stream
    protected Map<String, String> mHeaders;// Here goes your request headers
    protected transient INetListener mListener;// Response listener
    protected String mUrl;// Here goes your request url ( What the request is doing right? )
    /**
     * 1=GET, 2=POST, 3=PUT, 4=DELETE, 5=PATCH, as in AbstractConnectionHandler.getRequestTypeById;
     * the default is GET.
     */
    protected int mRequestMethod = 1;// Type of the call. It can be get (fetch or read), put (update), post (create), delete , patch etc
    protected int mPriority = 2;// Optional, use at your own. It can be used from where ever you want to.
    protected HashMap<String, String> eTagMap = new HashMap<String, String>();
    private String passport = "";// Optional. It will be used to identify each request.
    private String transId = "";// Optional. It will be used to identify each request.
    private boolean isCoreServiceRequest = false; // It shall be used to
    // identify if its a core
    // service request or not
    private String cacheUrlKey = null;// The URL key used as the requestTAG
    private String requestTAG = null; // TAG maintained for each request
    private String cacheEntryId = null;
    private boolean disableDeltaHandling = false; // Delta handling requested by consumer to be disabled

    /**
     * A default constructor
     */
    public BaseRequest() {
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#disableDeltaHandling(boolean)
     */
    public void disableDeltaHandling(boolean flag) {
        disableDeltaHandling = flag;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getBlobId()
     */
    public String getBlobId() {
        return blobId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getCacheEntryId()
     */
    public String getCacheEntryId() {
        return cacheEntryId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getCacheUrlKey()
     */
    public String getCacheUrlKey() {
        return cacheUrlKey;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getData()
     */
    public byte[] getData() {
        return mData;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getDataStream()
     */
    public InputStream getDataStream() {
        return iStream;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getHeaders()
     */
    @Override
    public Map<String, String> getHeaders() {
        // Creates the map lazily and adds to it on every call, so the caller's own map given to
        // setHeaders is changed in place.
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        // ETag entries are copied in again on every call. They overwrite any header of the same
        // name but never remove an older ETag header already in the map.
        if (!eTagMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = eTagMap.entrySet();
            Iterator<Map.Entry<String, String>> it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                mHeaders.put(entry.getKey(), entry.getValue());
            }
        }
        if (true == ConnectivityParameters.isXcsrfEnabled) {
            // A GET asks the server for a new token. Other methods send the stored token, and skip
            // it if no token has been received yet.
            if (mRequestMethod == 1) {
                mHeaders.put("x-csrf-token", "Fetch");
            } else {
                if (!"".equals(BaseRequest.xsrfToken)) {
                    mHeaders.put("x-csrf-token", xsrfToken);
                    if (!BaseRequest.setCookie.isEmpty()) {
                        String cookies = BaseRequest.setCookie.get(0);
                        // Every stored Set-Cookie value is joined with "; " into one cookie
                        // header, for example "a=1; b=2".
                        for ( int cookieLen = 1; cookieLen < BaseRequest.setCookie.size() ; cookieLen++) {
                            cookies = cookies + "; " + BaseRequest.setCookie.get(cookieLen);
                        }
                        mHeaders.put("cookie", cookies);
                    }
                }
            }
        }
        return mHeaders;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getListener()
     */
    public INetListener getListener() {
        return mListener;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getPassport()
     */
    public String getPassport() {
        return passport;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getPriority()
     */
    public int getPriority() {
        return mPriority;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getRequestMethod()
     */
    public int getRequestMethod() {
        return mRequestMethod;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getRequestTAG()
     */
    public String getRequestTAG() {
        return requestTAG;

    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getRequestUrl()
     */
    public String getRequestUrl() {
        return mUrl;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#getTransId()
     */
    public String getTransId() {
        return transId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#isCoreServiceRequest()
     */
    public boolean isCoreServiceRequest() {
        return isCoreServiceRequest;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#isDeltaHandlingDisabled()
     */
    public boolean isDeltaHandlingDisabled() {
        return disableDeltaHandling;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#isStreamEnabled()
     */
    public boolean isStreamEnabled() {
        return isStreamEnabled;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setBlobId(java.lang.String)
     */
    public void setBlobId(String blobId) {
        this.blobId = blobId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setCacheEntryId(java.lang.String)
     */
    public void setCacheEntryId(String entryId) {
        this.cacheEntryId = entryId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setCacheUrlKey(java.lang.String)
     */
    public void setCacheUrlKey(String cacheUrlKey) {
        this.cacheUrlKey = cacheUrlKey;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setCoreServiceRequest(boolean)
     */
    public void setCoreServiceRequest(boolean isCoreServiceRequest) {
        this.isCoreServiceRequest = isCoreServiceRequest;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setData(byte[])
     */
    public void setData(byte[] data) {
        this.mData = data;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setDataStream(java.io.InputStream)
     */
    public void setDataStream(InputStream iStream) {
        this.iStream = iStream;
    }

    /**
     * Only one conditional header is kept at a time. Types 1, 2 and 3 stand for If-Match,
     * If-None-Match and If-Range; any other type throws after the old entry has already been
     * cleared.
     */
    public void setETag(String etag, int headerType) {
        if (eTagMap != null) {
            eTagMap.clear();
        }
        switch (headerType) {
            case 1: {
                eTagMap.put("If-Match", etag);
                break;
            }
            case 2: {
                eTagMap.put("If-None-Match", etag);
                break;
            }
            case 3: {
                eTagMap.put("If-Range", etag);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unidentified header");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setHeaders(java.util.Map)
     */
    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setListener(com.sap.mobile.lib.request.INetListener)
     */
    public void setListener(INetListener listener) {
        this.mListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setPassport(java.lang.String)
     */
    public void setPassport(String pasport) {
        this.passport = pasport;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setPriority(int)
     */
    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setRequestMethod(int)
     */
    public void setRequestMethod(int reqMethod) {
        this.mRequestMethod = reqMethod;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setRequestTAG(java.lang.String)
     */
    public void setRequestTAG(String requestTAG) {
        this.requestTAG = requestTAG;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setRequestUrl(java.lang.String)
     */
    public void setRequestUrl(String reqUrl) {
        this.mUrl = reqUrl;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setStreamEnabled(boolean)
     */
    public void setStreamEnabled(boolean isStreamEnabled) {
        // Sets the static flag, so it changes the stream setting for every request, not just this
        // one.
        BaseRequest.isStreamEnabled = isStreamEnabled;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#setTransId(java.lang.String)
     */
    public void setTransId(String transId) {
        this.transId = transId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.request.IRequest#useCookies()
     */
    @Override
    public boolean useCookies() {
        return false;
    }
}
