/*
 * Holds a request line, its headers flattened into text and a timestamp, exposed as an
 * IdentifiedEvent. Its id is the request line, and its name is the line followed by the headers.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public class RequestMessage implements IdentifiedEvent
{
	private long	timestamp;
	private String	headers		= "";
	private String	requestLine	= "";

	/**
	 * Writes one "key: value\r\n" line per entry in the map's key order; the loop's update clause
	 * appends after the body has read the key. Example: {Host=a} gives "Host: a\r\n", and an empty
	 * map gives "".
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
	public String getName()
	{
		// Prepends the request line to the formatted headers without altering the stored headers.
		return requestLine + "\r\n" + headers;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setRequestLine(String requestLine)
	{
		this.requestLine = requestLine;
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
	public String getId()
	{
		return requestLine;
	}

	@Override
	public long getTimestamp()
	{
		return timestamp;
	}
}
