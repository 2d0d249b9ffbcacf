package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * Provides functionality which enables users of the IRequestStateElement
 * interface to:
 * 
 * <br>1) Specify an HttpResponse immediately after an HttpRequest has been
 * executed.<br>
 * 
 * <br>2) Specify an internal, non-HTTP/non-Java error code.<br>
 * 
 * <br>3) Provide any internal/HTTP/IO Exception that may occur during the
 * processing of the HTTP request.<br>
 * 
 * <br>4) Provide the HTTP status code for the HTTP Response. This serves as a
 * convenience if the user does not want to perform the extraction. When an
 * HttpResponse is given, the status code is extracted from it.<br>
 */
public class RequestStateElement implements IRequestStateElement {

    /**
     * Default constructor.
     */
    public RequestStateElement() {

    }

    /**
     * Constructor for creating RequestStateElement object with given error code
     * 
     * @param errorCode
     *            Error code to set in RequestStateElement
     */
    public RequestStateElement(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Constructor for creating RequestStateElement object with given error code
     * and httpStatusCode
     * 
     * @param errorCode
     *            Error code to set in RequestStateElement
     * @param httpStatusCode
     *            Http response code to set in RequestStateElement
     */
    public RequestStateElement(int errorCode, int httpStatusCode) {
        // Chains through the error-code constructor, so the error code is always assigned first.
        this(errorCode);
        mHttpStatus = httpStatusCode;
    }

    /**
     * Constructor for creating RequestStateElement object with given error code
     * and Exception
     * 
     * @param errorCode
     *            Error code to set in RequestStateElement
     * @param exception
     *            Exception to set in RequestStateElement
     */
    public RequestStateElement(int errorCode, Exception exception) {
        this(errorCode);
        mException = exception;
    }

    /**
     * Constructor for creating RequestStateElement object with given error code
     * and HttpResponse
     * 
     * @param errorCode
     *            Error code to set in RequestStateElement
     * @param response
     *            HttpResponse object to set in RequestStateElement
     */
    public RequestStateElement(int errorCode, HttpResponse response) {
        this(errorCode);

        mResponse = response;

        // A null response, or one without a status line, leaves the status as -1 in place of
        // failing construction.
        try {
            mHttpStatus = mResponse.getStatusLine().getStatusCode();
        } catch (NullPointerException ne) {
            mHttpStatus = -1;
        }
    }

    /**
     * Constructor for creating RequestStateElement object with given error code
     * ,HttpResponse and Exception
     * 
     * @param errorCode
     *            Error code to set in RequestStateElement
     * @param response
     *            HttpResponse object to set in RequestStateElement
     * @param exception
     *            Exception to set in RequestStateElement
     */
    public RequestStateElement(int errorCode, HttpResponse response,
            Exception exception) {
        // The status code is extracted from the response before the exception is stored.
        this(errorCode, response);

        mException = exception;
    }

    /**
     * Constructor for creating RequestStateElement object with given error code
     * ,HttpStatusCode and Exception
     * 
     * @param errorCode
     *            Error code to set in RequestStateElement
     * @param httpStatusCode
     *            Http status code to set in RequestStateElement
     * @param exception
     *            Exception to set in RequestStateElement
     */
    public RequestStateElement(int errorCode, int httpStatusCode,
            Exception exception) {
        this(errorCode, httpStatusCode);

        mException = exception;
    }

    /**
     * Gets the internal error code set for the RequestStateElement object.
     * 
     * @return Integer - The error code that has been set in the
     *         RequestStateElement object.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Gets the exception set for the RequestStateElement object.
     * 
     * @return java.lang.Exception - The exception that has been set in the
     *         RequestStateElement object.
     */
    public Exception getException() {
        return mException;
    }

    /**
     * Gets the HttpResponse set for the RequestStateElement object.
     * 
     * @return HttpResponse - Returns an HttpResponse object that has been
     *         set in the RequestStateElement object.
     */
    public HttpResponse getHttpResponse() {
        return mResponse;
    }

    /**
     * Gets the HttpStatus code of the RequestStateElement object.
     * 
     * @return int - The HTTP Status code.
     */
    public int getHttpStatusCode() {
        return mHttpStatus;
    }

    /**
     * Sets the error code for the RequestStateElement object.
     * 
     * @param errorCode
     *            - The error code to be set.
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Sets a reference to the exception that occurred.
     * 
     * @param exception
     *            - The exception that occurred to be set.
     */
    public void setException(Exception exception) {
        mException = exception;
    }

    /**
     * Sets a reference to the HttpResponse that occurred.
     * 
     * @param response
     *            - The HttpResponse that occurred to be set.
     */
    public void setHttpResponse(HttpResponse response) {
        // The status code is not re-extracted here, so mHttpStatus can disagree with a response
        // set afterwards.
        mResponse = response;
    }

    /**
     * Sets a reference to the HttpStatusCode.
     * 
     * @param httpStatusCode
     *            - The HttpStatusCode that occurred to be set.
     */
    public void setHttpStatusCode(int httpStatusCode) {
        mHttpStatus = httpStatusCode;
    }

    /**
     * Error code associated with this RequestStateElement object.
     */
    protected int mErrorCode = -1;

    /**
     * HTTP status code, extracted from mResponse.
     */
    protected int mHttpStatus = -1;

    /**
     * HttpResponse associated with this RequestStateElement object.
     */
    protected HttpResponse mResponse;

    /**
     * An exception with or without a corresponding HttpResponse.
     */
    protected Exception mException = null;
}
