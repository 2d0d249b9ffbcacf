/*
 * Adapts Apache's BasicHttpResponse to ISDMResponse. Status line, headers and entity come from the
 * base class. The cookie, correlation-id, offset and data-stream accessors return fixed null, zero
 * or false values, and setCorelationId stores nothing.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

@Deprecated
public class SDMResponseImpl extends BasicHttpResponse implements ISDMResponse {

	HashMap<ISDMRequest, HttpResponse> batchResponseMap = new HashMap<ISDMRequest, HttpResponse>();
	ArrayList<HttpResponse> batchResponses = new ArrayList<HttpResponse>();

	public SDMResponseImpl( BasicStatusLine statusLine )
	{
		super( statusLine );
	}
	
	public String getCookie() {
		return null;
	}
	
	public String getCorelationId() {
		return null;
	}
	
	public int getCurrentOffset() {
		return 0;
	}
	
	public int getDataStream( byte[] data, int size ) {
		return 0;
	}
	
	public int getDataStream( byte[] data, int offset, int len, String encoding ) {
		return 0;
	}
	
	/**
	 * Flattens the headers into a name-to-value map; when a name repeats, the later header's value
	 * replaces the earlier one, so only the last survives.
	 */
	public Map<String, String> getHeadersMap() 
	{
		Map<String, String> result = new HashMap<String,String>();
		HeaderIterator it = super.headerIterator();
		while (it.hasNext())
		{
			Header h = it.nextHeader();
			result.put(h.getName(), h.getValue() );
		}
		return result;
	}
	
	public boolean isDataAvailable() {
		return false;
	}
	public void setCorelationId( String id ) {
		
	}
	
}
