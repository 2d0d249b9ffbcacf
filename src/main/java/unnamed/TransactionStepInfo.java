/*
 * Step data that TransactionLogWriter writes as TransactionStep element attributes.
 */
package unnamed;

public interface TransactionStepInfo {
    String getId();

    String getName();
    
    long getTimestamp();

    String getTraceFlags();

    String getRequestType();
}
