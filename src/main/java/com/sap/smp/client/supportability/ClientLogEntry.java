package com.sap.smp.client.supportability;

/**
 * One client log entry: a message of a source at a level, with an optional exception.
 */
public interface ClientLogEntry {

    String getMessage();

    ClientLogLevel getLogLevel();

    String getSourceName();

    /**
     * Null when the entry carries no exception.
     */
    Throwable getException();
}
