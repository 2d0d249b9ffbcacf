/*
 * Writes client log entries to the Android log through one shared instance, taking the tag from
 * the entry's source name and the priority from its level. When the entry carries an exception,
 * the three-argument Log calls are used so the stack trace is printed with the message.
 */
package com.sap.smp.client.supportability.log.console;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

/**
 * Logs log entries to console
 *
 */
public class ConsoleLogger {

    private static final String SEP = " | ";

    private ConsoleLogger() {
        super();
    }

    /**
     * The holder class builds the instance the first time getInstance touches it, and JVM class
     * initialization makes sure it is built only once.
     */
    static class SingletonHolder {
        static final ConsoleLogger INSTANCE = new ConsoleLogger();
    }

    /**
     * The console text is the entry's message alone, with no other fields added.
     */
    private String getConsoleMsg(ClientLogEntry logEntry) {
        StringBuilder sb = new StringBuilder();
        sb.append(logEntry.getMessage());
        return sb.toString();
    }
    
    public static ConsoleLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void log(ClientLogEntry logEntry) {
        ClientLogLevel logLevel = logEntry.getLogLevel();
        String message = getConsoleMsg(logEntry);
        String sourceName = logEntry.getSourceName();
        Throwable throwable = logEntry.getException();
        if (throwable == null) {
            // FATAL and ERROR both map to Log.e, and levels with no case here fall to default and
            // print nothing; a null level makes the enum switch throw NullPointerException.
            switch (logLevel) {
            case FATAL:
                Log.e(sourceName, message);
                break;
            case ERROR:
                Log.e(sourceName, message);
                break;
            case WARNING:
                Log.w(sourceName, message);
                break;
            case INFO:
                Log.i(sourceName, message);
                break;
            case DEBUG:
                Log.d(sourceName, message);
                break;
            default:
                break;
            }
        } else {
            // This mapping matches the one above, but each call also passes the throwable so its
            // stack trace follows the message.
            switch (logLevel) {
            case FATAL:
                Log.e(sourceName, message, throwable);
                break;
            case ERROR:
                Log.e(sourceName, message, throwable);
                break;
            case WARNING:
                Log.w(sourceName, message, throwable);
                break;
            case INFO:
                Log.i(sourceName, message, throwable);
                break;
            case DEBUG:
                Log.d(sourceName, message, throwable);
                break;
            default:
                break;
            }
        }
    }
}
