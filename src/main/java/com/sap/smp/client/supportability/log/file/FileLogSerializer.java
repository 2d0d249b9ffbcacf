/*
 * Converts log entries to and from byte arrays with Java object serialization, so a caller can
 * store each entry as a byte record. Both directions work in memory only. Any I/O or class-loading
 * failure is logged under TAG and then rethrown as an IllegalStateException, so callers never see
 * a checked exception.
 */
package com.sap.smp.client.supportability.log.file;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializes a log entry to byte array and vice versa.
 *
 */
class FileLogSerializer {

    private static final String TAG = "SAP-FileLogSerializer";

    private FileLogSerializer() {
    }
    
    /**
     * A close failure is not swallowed here: it is logged and rethrown as IllegalStateException.
     */
    private static void closeQuietly(ObjectOutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing output stream during log entry serialization", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stream is closed in finally whether writing succeeds or fails, and a write failure is
     * turned into IllegalStateException.
     */
    static byte[] serialize(ClientLogEntryImpl logEntry) {
        byte[] serializedLog;
        ObjectOutputStream out = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(baos);
            if (logEntry != null) {
                out.writeObject(logEntry);
            }
            serializedLog = baos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Error serializing log entry", e);
            throw new IllegalStateException(e);
        } finally {
            if (out != null) {
                closeQuietly(out);
            }
        }
        return serializedLog;
    }

    /**
     * Reads a single object from the bytes and returns it only if it is a ClientLogEntry,
     * otherwise null; malformed bytes or an unknown class raise IllegalStateException.
     */
    static ClientLogEntry deserialize(byte[] recordBytes) {
        ClientLogEntry clientLog = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            // instanceof is also false for a null object, which leaves clientLog null.
            if (obj instanceof ClientLogEntry) {
                clientLog = (ClientLogEntry) obj;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error during deserialization of log records", e);
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error during deserialization of log records", e);
            throw new IllegalStateException(e);
        } finally {
            // Closing a ByteArrayInputStream has no effect, so the IOException its signature
            // declares is ignored.
            try {
                bais.close();
            } catch (IOException e) {
            }
        }
        return clientLog;
    }

}
