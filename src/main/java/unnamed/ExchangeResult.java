/*
 * Stores the timings, hosts, content and outcome of one exchange and exposes them through
 * MessageResult. Setters store values that getters return unchanged. The scheme and query string
 * are fixed, and the status report is built from the status and the exception list.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public class ExchangeResult implements MessageResult
{
	protected String				endpoint	= null;
	protected List					exceptions	= null;
	protected long					duration;
	protected long					startTime;
	protected long					bodySize;
	protected long					headerSize;
	protected long					endTime;
	protected String				encoding;
	private String					body;
	/**
	 * Stays -1 until setCode is called.
	 */
	protected int					code		= -1;
	/**
	 * Thirty-two zero characters until setRequestId replaces it with the id's text.
	 */
	protected String				requestId	= "00000000000000000000000000000000";
	protected TraceStep				uuid		= null;
	protected String				remoteHost	= null;
	protected String				localHost	= null;
	protected String				userAgent	= null;
	/**
	 * Success means exactly status 1, so the default 0 reports failure.
	 */
	protected int					status		= 0;
	protected int					retryCount	= 0;
	protected long					connectTime	= 0;
	protected long					sendTime	= 0;
	protected long					receiveTime	= 0;
	private String					contentType	= "text/plain";

	@Override
	public long getStartTime()
	{
		return startTime;
	}

	public void setRetryCount(int count)
	{
		retryCount = count;
	}

	public void setStartTime(long start)
	{
		startTime = start;
	}

	public void setRequestId(Uuid id)
	{
		requestId = id.getText();
	}

	public void setUserAgent(String agent)
	{
		userAgent = agent;
	}

	/**
	 * A null content type keeps the current one, which starts as "text/plain"; encoding and body
	 * are replaced even when null.
	 */
	public void setContent(String encoding, String contentType, String body)
	{
		this.encoding = encoding;
		if (contentType != null)
		{
			this.contentType = contentType;
		}
		this.body = body;
	}

	@Override
	public long getBodySize()
	{
		return bodySize;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}

	@Override
	public long getHeaderSize()
	{
		return headerSize;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host;
	}

	@Override
	public long getEndTime()
	{
		return endTime;
	}

	public void setReceiveTime(long duration)
	{
		receiveTime = duration;
	}

	public void setLocalHost(String local)
	{
		localHost = local;
	}

	@Override
	public long getReceiveTime()
	{
		return receiveTime;
	}

	public void setConnectTime(long connect)
	{
		connectTime = connect;
	}

	@Override
	public long getConnectTime()
	{
		return connectTime;
	}

	public void setSendTime(long send)
	{
		sendTime = send;
	}

	@Override
	public long getSendTime()
	{
		return sendTime;
	}

	@Override
	public int getRetryCount()
	{
		return retryCount;
	}

	@Override
	public String getRequestId()
	{
		return requestId;
	}

	@Override
	public long getDuration()
	{
		return duration;
	}

	@Override
	public String getEndpoint()
	{
		return endpoint;
	}

	@Override
	public int getCode()
	{
		return code;
	}

	@Override
	public String getQueryString()
	{
		return null;
	}

	@Override
	public String getRemoteHost()
	{
		return remoteHost;
	}

	@Override
	public String getLocalHost()
	{
		return localHost;
	}

	@Override
	public String getUserAgent()
	{
		return userAgent;
	}

	@Override
	public String getScheme()
	{
		return "http";
	}

	/**
	 * Always starts with "ResultStatus:" and the status. The exception section is added only on
	 * failure with a non-null list. Each entry must be a StatusError and adds its cause message,
	 * if it has a cause, then ";". Example: status 0 with one error caused by "timeout" and one
	 * without a cause gives "ResultStatus:0\r\nException:timeout;;".
	 */
	@Override
	public String getStatusReport()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("ResultStatus:" + getStatus());

		if (!isSuccess() && getExceptions() != null)
		{
			buffer.append("\r\nException:");
			Iterator it = getExceptions().iterator();
			while (it.hasNext())
			{
				StatusError err = (StatusError) it.next();
				if (err.getCause() != null)
				{
					buffer.append(err.getCause().getMessage());
				}
				buffer.append(";");
			}
		}

		return buffer.toString();
	}

	@Override
	public String getEncoding()
	{
		return encoding;
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}

	@Override
	public String getBody()
	{
		return body;
	}

	/**
	 * Package-private and returns the field itself, which may be null.
	 */
	List getExceptions()
	{
		return exceptions;
	}

	/**
	 * Goes through getStatus, so a subclass that overrides getStatus also changes this result.
	 */
	public boolean isSuccess()
	{
		return (getStatus() == 1) ? true : false;
	}

	public int getStatus()
	{
		return status;
	}
}
