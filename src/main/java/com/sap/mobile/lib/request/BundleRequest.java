package com.sap.mobile.lib.request;

import java.util.Vector;

/**
 * The <code>BundleRequest</code> implementation keeps the list of the requests to be issued.
 */
public class BundleRequest implements IBundleRequest {
    boolean isPersistRequest = false;
    /**
     * A Vector is used so that adding and removing from different threads is synchronized on each
     * call.
     */
    private Vector<IRequest> requests;

    public BundleRequest() {
        requests = new Vector<IRequest>();
    }

    /**
     * Adds a request to the bundle.
     *
     * @param req The request.
     */
    public void addRequest(IRequest req) {
        requests.add(req);
    }

    /**
     * Clears all requests from the bundle, resets it.
     */
    public void clearRequests() {
        requests.clear();
    }

    /**
     * Retrieves all the currently packaged requests.
     *
     * @return Array with all the currently packaged requests.
     */
    public IRequest[] getRequests() {
        // Returns a snapshot copy, so changes to the bundle after this call do not affect an
        // iteration already in progress.
        IRequest[] requs = new IRequest[requests.size()];
        requests.toArray(requs);
        return requs;
    }

    /**
     * Removes a request from the bundle. If the request is not part of the
     * bundle, it has no effect.
     *
     * @param req The request.
     */
    public void removeRequest(IRequest req) {
        requests.remove(req);
    }

}
