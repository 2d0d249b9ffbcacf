/*
 * Read-only view of one recorded exchange: times and sizes as long, the retry count and code as
 * int, and everything else as text.
 */
package unnamed;

/**
 * Read side of one recorded exchange, as TransactionLogWriter.writeMessage consumes it.
 */
public interface MessageResult
{
	long getStartTime();

	long getBodySize();

	long getHeaderSize();

	long getEndTime();

	long getReceiveTime();

	long getConnectTime();

	long getSendTime();

	long getDuration();

	int getRetryCount();

	int getCode();

	String getRequestId();

	String getEndpoint();

	String getQueryString();

	String getRemoteHost();

	String getLocalHost();

	String getUserAgent();

	String getScheme();

	String getStatusReport();

	String getEncoding();

	String getContentType();

	String getBody();
}
