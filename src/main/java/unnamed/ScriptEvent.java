/*
 * Script data read by TransactionLogWriter: name, id, timestamp and host.
 */
package unnamed;

public interface ScriptEvent {
    String getName();
    Uuid getId();
    long getTimestamp();
    String getHost();
}
