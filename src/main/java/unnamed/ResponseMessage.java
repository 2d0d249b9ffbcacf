/*
 * Holds a response status code, duration, body and flattened headers, exposed as a CountedEvent.
 * Its count is the status code and its label is the header text.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public class ResponseMessage implements CountedEvent
{
	private long	duration;
	private String	headers		= "";
	private String	body		= "";
	private int		statusCode	= 200;

	/**
	 * Same flattening as on the request side: one "key: value\r\n" line per map entry, and "" for
	 * an empty map.
	 */
	private String formatHeaders(Map<String, String> headers)
	{
		String buffer = "";
		Iterator iter = headers.keySet().iterator();

		for (String key; iter.hasNext(); buffer = buffer + key + ": " + (String) headers.get(key) + "\r\n")
		{
			key = (String) iter.next();
		}

		return buffer;
	}

	@Override
	public int getCount()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setHeaders(Map<String, String> headers)
	{
		// A null map keeps the previous header text.
		if (headers != null)
		{
			this.headers = formatHeaders(headers);
		}
	}

	@Override
	public String getLabel()
	{
		return headers;
	}

	@Override
	public long getDuration()
	{
		return duration;
	}
}
