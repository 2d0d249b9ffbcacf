package com.sap.mobile.lib.request;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * This class should be used for creating all the type of request that are to be
 * added to request manager queue
 */
public class BatchRequest extends BaseRequest {
    /**
     * Fixed boundary strings; a request body containing them would break the multipart parsing.
     */
    protected static String BATCH_BOUNDARY_TEXT = "b0a1c0t1h";
    private static String CHANGESET_BOUNDARY_TEXT = "c0h1a0n1g0e";
    private ArrayList<IRequest> currentChangeSet;
    protected String batchRequestURL = null;
    /**
     * Each element is either a single GET request or a closed change set, held as an ArrayList of
     * requests.
     */
    protected ArrayList<Object> batchRequestList;// here the elements can be either IReuest type or an ArrayList consisting of requests

    /**
     * This function is used for creating batch request
     *
     * @param batchRequestURL url for batch request.
     */
    public BatchRequest(String batchRequestURL) {
        super();
        this.batchRequestURL = batchRequestURL;
        batchRequestList = new ArrayList<Object>();
        setRequestUrl(this.batchRequestURL);
        // A batch is always sent as a POST to the batch URL; the parts are written into the body
        // by buildPostBody.
        setRequestMethod(2);
    }

    /**
     * Returns the HTTP request put within the batch request/changeset
     * @param req the request for which the data is to be
     *            fetched
     * @return the request data as a string
     */
    private String getRequestData(IRequest req) {
        String httpRequestMethod = null;
        if (req.getRequestMethod() == 1) {
            httpRequestMethod = "GET";
        } else if (req.getRequestMethod() == 2) {
            httpRequestMethod = "POST";
        } else if (req.getRequestMethod() == 3) {
            httpRequestMethod = "PUT";
        } else if (req.getRequestMethod() == 4) {
            httpRequestMethod = "DELETE";
        } else if (req.getRequestMethod() == 5) {
            httpRequestMethod = "PATCH";
        }
        Map<String, String> headerMap = null;
        StringBuffer sbRequest = new StringBuffer();
        // Each part starts with a request line such as "GET Products HTTP/1.1". An unknown method
        // id gives the text "null" as the method.
        sbRequest.append("\n").append(httpRequestMethod + " " + req.getRequestUrl() + " HTTP/1.1\r\n");
        headerMap = req.getHeaders();
        String headerKey;
        String headerValue;
        for (Iterator<String> itr = headerMap.keySet().iterator(); itr.hasNext();) {
            headerKey = itr.next();
            headerValue = headerMap.get(headerKey);
            sbRequest.append(headerKey).append(": ").append(headerValue);
            sbRequest.append("\r\n");
        }
        if (httpRequestMethod != null && (httpRequestMethod.equalsIgnoreCase("PUT") || httpRequestMethod.equalsIgnoreCase("POST")
                || httpRequestMethod.equalsIgnoreCase("PATCH"))) {
            // PUT, POST and PATCH need a body; getData must not be null for them, or the String
            // constructor throws.
            sbRequest.append("\r\n").append(new String(req.getData(), Charset.forName("UTF-8")));
            sbRequest.append("\r\n").append("\r\n");
        } else {
            sbRequest.append("\r\n").append("\r\n");
        }
        return sbRequest.toString();
    }

    /**
     * This function is used for creating change set for change operations on
     * the entities.
     *
     * @param req the request to be added to change set.
     * @throws ConnectivityException
     */
    public void addRequestToChangeset(IRequest req) throws ConnectivityException {
        if (currentChangeSet == null) {
            currentChangeSet = new ArrayList<IRequest>();
        }
        if (req.getRequestMethod() == 1) {
        	// A change set may hold only modifying requests, and batches cannot be nested.
        	throw new ConnectivityException("Invalid opertaion: Cannot add a GET request to the change set");
        } else if (req instanceof BatchRequest) {
        	throw new ConnectivityException("Invalid opertaion: Cannot add a Batch request to the change set");
        }
        ArrayList<IRequest> reqList = currentChangeSet;
        reqList.add(req);
    }

    /**
     * This function is used for creating retrieve requests. These are left
     * directly in batch.
     *
     * @param req the request to be added to change set.
     * @throws ConnectivityException
     */
    public void addRetrieveRequestToBatch(IRequest req) throws ConnectivityException {
        if (batchRequestList == null) {
            batchRequestList = new ArrayList<Object>();
        }
        if (currentChangeSet != null) {
            // Adding a GET closes the open change set first, so the retrieve request comes after
            // it in the batch order.
            closeExistingChangeSet();
        }
        if (req.getRequestMethod() != 1) {
            throw new ConnectivityException("Invalid opertaion: Cannot add a request other than GET request");
        }
        batchRequestList.add(req);
    }

    /**
     * This function is used for creating a body which needs to use with HTTP POST request for batch operation with server.
     *
     * @throws ConnectivityException
     */
    protected void buildPostBody() throws ConnectivityException {
        int changeSetCount = 0;
        StringBuffer postbody = new StringBuffer();
        // Any open change set is added at the end of the body before the body is built.
        if (currentChangeSet != null) {
            closeExistingChangeSet();
        }
        if (batchRequestList == null) {
            throw new ConnectivityException("Cannot build the Batch request! Batch request not initialized or no requests added");
        }
        for (int batchReqCount = 0; batchReqCount < batchRequestList.size(); batchReqCount++) {
            Object request = batchRequestList.get(batchReqCount);
            if (request instanceof IRequest) {
                postbody.append("--" + BATCH_BOUNDARY_TEXT + "\n" + "Content-Type: application/http\n" + "Content-Transfer-Encoding: binary\n");
                postbody.append(getRequestData((IRequest) request));
            } else if (request instanceof ArrayList) {
                changeSetCount++;
                // Change sets are numbered from 1 so that each one gets its own boundary, for
                // example "c0h1a0n1g0e1".
                postbody.append("\n--" + BATCH_BOUNDARY_TEXT + "\n" + "Content-Type: multipart/mixed; boundary=" + CHANGESET_BOUNDARY_TEXT + changeSetCount + "\n\n");
                for (int changeSetReq = 0; changeSetReq < ((ArrayList<IRequest>) request).size(); changeSetReq++) {
                    IRequest reqData = ((ArrayList<IRequest>) request).get(changeSetReq);
                    postbody.append("--" + CHANGESET_BOUNDARY_TEXT + changeSetCount + "\n" + "Content-Type: application/http\n" + "Content-Transfer-Encoding: binary\n");
                    postbody.append(getRequestData(reqData));
                }
                postbody.append("\r\n\r\n--" + CHANGESET_BOUNDARY_TEXT + changeSetCount + "--\n");
            }
        }
        // The closing boundary ends the whole multipart body. An empty batch still produces just
        // this closing line.
        postbody.append("--" + BATCH_BOUNDARY_TEXT + "--");
        setData(postbody.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * This function is used for closing current change set.
     *
     * @throws ConnectivityException
     */
    public void closeExistingChangeSet() throws ConnectivityException {
        // Closing twice throws. Callers inside this class check for null first.
        if (currentChangeSet == null) {
            throw new ConnectivityException("Cannot close change set! Change Set not initialized or closed already");
        }
        ArrayList<IRequest> reqList = currentChangeSet;
        batchRequestList.add(reqList);
        currentChangeSet = null;
    }
}
