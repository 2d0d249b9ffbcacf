/*
 * Turns a log entry into console text by returning only its message, while reading text back into
 * an entry always yields null.
 */
package com.sap.smp.client.supportability.log.console;

import com.sap.smp.client.supportability.ClientLogEntry;

public class ConsoleLogSerializer {

    public String serialize(ClientLogEntry logEntry) {
        return logEntry.getMessage();
    }
    
    public ClientLogEntry deSerialize(String serializedClientLog) {
        return null;
    }
}
