/*
 * Immutable value object: the constructor sets all four final fields, and each getter returns its
 * field unchanged. The constructor checks no argument, so null is kept as given.
 */
package com.sap.smp.client.supportability.log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.io.Serializable;

/**
 * Log entry that the file logger stores in Java-serialised form.
 */
public class ClientLogEntryImpl implements ClientLogEntry, Serializable {

    /**
     * Fixed serial version id; changing it makes entries written under the old id fail to
     * deserialise.
     */
    private static final long serialVersionUID = 1L;

    private final String sourceName;

    private final ClientLogLevel logLevel;

    private final String message;

    /**
     * Throwable implements Serializable, so an entry together with its exception can be written
     * out as one object.
     */
    private final Throwable exception;

    public ClientLogEntryImpl(String sourceName, ClientLogLevel logLevel, String message, Throwable exception) {
        this.sourceName = sourceName;
        this.logLevel = logLevel;
        this.message = message;
        this.exception = exception;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public ClientLogLevel getLogLevel() {
        return logLevel;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public Throwable getException() {
        return exception;
    }
}
