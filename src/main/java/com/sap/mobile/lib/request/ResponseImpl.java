/*
 * An HTTP response built from a status line that can also carry the sub-responses of a batch. They
 * are kept both in a map keyed by request and in a list in the order they were added. The stream,
 * cookie and correlation-id methods return fixed empty values, while getHeadersMap flattens the
 * inherited headers into a name-to-value map.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class ResponseImpl extends BasicHttpResponse  implements
		IResponse {

	HashMap<IRequest, IResponse> batchResponseMap = new HashMap<IRequest, IResponse>();

	ArrayList<IResponse> batchResponses = new ArrayList<IResponse>();

	public ResponseImpl(
			BasicStatusLine basicStatusLine) {
		super(basicStatusLine);
	}

	
	private void setBatchResponses(
			ArrayList<IResponse> iResponseBatchList) {
		this.batchResponses = iResponseBatchList;
	}

	protected void addBatchResponse(IRequest mIRequest,
			IResponse responseImpl) {
		// Both collections are filled together. A repeated request key replaces its map entry but
		// still adds a second entry to the list.
		this.batchResponseMap.put(mIRequest, responseImpl);
		this.batchResponses.add(responseImpl);
	}

	
	public ArrayList<IResponse> getBatchResponse() {
		// Returns the live list, not a copy, so changes a caller makes show up in this response.
		return this.batchResponses;
	}


	public HashMap<IRequest, IResponse> getBatchResponseMap() {
		return this.batchResponseMap;
	}

	@Override
	public int getCurrentOffset() {
		return 0;
	}

	@Override
	public int getDataStream(byte[] data, int sizeTobeRead) {
		return 0;
	}

	@Override
	public int getDataStream(byte[] data, int offset, int sizeTobeRead, String id) {
		return 0;
	}

	@Override
	public String getCookie() {
		return null;
	}

	@Override
	public boolean isDataAvailable() {
		return false;
	}

	@Override
	public String getCorelationId() {
		return null;
	}

	@Override
	public void setCorelationId(String id) {
		
	}

	@Override
	public Map<String, String> getHeadersMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		HeaderIterator it = super.headerIterator();
		while(it.hasNext()){
			Header h = it.nextHeader();
			// Headers with the same name share one key and the last one iterated wins; for
			// example, two Set-Cookie headers leave only the second value.
			map.put(h.getName(), h.getValue());
		}
		return map;
	}

}
