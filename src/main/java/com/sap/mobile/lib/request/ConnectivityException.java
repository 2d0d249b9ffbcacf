package com.sap.mobile.lib.request;

/**
 * This exception may be thrown in case of an error occurs during using
 * Connectivity.
 */
public final class ConnectivityException extends Exception {
    
    /**
     * The serial version UID of this class. Needed for serialization.
     */
    private static final long serialVersionUID = 7149406586293143746L;

    /**
     * Constructs a new <code>ConnectivityException</code> that includes the
     * current stack trace.
     * 
     * @see ConnectivityException#ConnectivityException(String,Throwable)
     * 
     */
    public ConnectivityException() {
        // Checked exception, so callers must catch or declare it. Message and cause are both null.
        super();
    }
    
    /**
     * Constructs a new <code>ConnectivityException</code> with the current
     * stack trace and the specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     * @see ConnectivityException#ConnectivityException(String,Throwable)
     */
    public ConnectivityException(String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * Constructs a new <code>ConnectivityException</code> with the current
     * stack trace, the specified detail message and the specified cause. 
     * 
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public ConnectivityException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    /**
     * Constructs a new <code>ConnectivityException</code> with the current
     * stack trace and the specified cause.
     * 
     * @param throwable
     *            the cause of this exception.
     * @see ConnectivityException#ConnectivityException(String,Throwable)
     */
    public ConnectivityException(Throwable throwable) {
        // The message becomes the cause's toString, or null if the cause is null.
        super(throwable);
    }
}
