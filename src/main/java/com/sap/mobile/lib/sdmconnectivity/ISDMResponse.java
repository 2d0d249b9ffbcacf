package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

/**
 * The HTTP response handed to an ISDMNetListener.
 */
@Deprecated
public interface ISDMResponse extends HttpResponse {
}
