/*
 * Bundles a request, a preferences map and connectivity parameters into one Serializable object,
 * with a getter and setter for each. Serializing it succeeds only if the objects it is given are
 * themselves serializable at runtime, because all three fields are written as regular instance
 * fields.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.Map;

/*
 * Serializable Offline object which contains
 * prefernces, request object and connectivity parameters
 */

public class SerializableOfflineObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private IRequest request;
    /**
     * Keeps the map reference it is given; later changes made by the caller to that map are seen
     * through getPrefernces.
     */
    private Map<String, ?> prefernces;
    private IConnectivityParameters parameters;

    public SerializableOfflineObject(IRequest request, Map<String, ?> prefernces,
                                     IConnectivityParameters parameters)
    {
        super();
        this.request = request;
        this.prefernces = prefernces;
        this.parameters = parameters;
    }

    /**
     * @return the parameters
     */
    public IConnectivityParameters getParameters()
    {
        return this.parameters;
    }

    public Map<String, ?> getPrefernces()
    {
        return this.prefernces;
    }

    public IRequest getRequest()
    {
        return this.request;
    }

    /**
     * @param parameters
     *            the parameters to set
     */
    public void setParameters(IConnectivityParameters parameters)
    {
        this.parameters = parameters;
    }

    public void setPrefernces(Map<String, ?> prefernces)
    {
        this.prefernces = prefernces;
    }

    public void setRequest(IRequest request)
    {
        this.request = request;
    }
}
