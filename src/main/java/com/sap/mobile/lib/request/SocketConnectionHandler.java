/*
 * Runs a worker thread that takes queued requests from the request manager and executes each one
 * over HTTP through a ConnectionFactory, turning every reply into a response object and a request
 * state. run polls the queue every 200 ms and hands work to processRequestsFromQueue.
 * makeHttpRequest checks the current request, normalizes its URL, follows 307 redirects with loop
 * detection and handles 401/407 challenges. performRequest sets headers, sends, wraps the body and
 * maps the status code. Batch replies with status 202 are split on their multipart boundary and
 * parsed recursively, pairing each part in order with the batch's requests through the shared
 * requestList and counter fields.
 */
package com.sap.mobile.lib.request;

import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

import unnamed.TransactionLogWriter;
import unnamed.RequestMessage;
import unnamed.ResponseMessage;
import unnamed.TraceSession;

final class SocketConnectionHandler extends AbstractConnectionHandler {
	
	public static final int HOST = 1;
	public static final int PATH = 2;
	public static final int SSL  = 3;
	    
	/**
	 * Static and shared by all instances; each constructor increments it so thread names carry a
	 * running number, e.g. the third handler created is named "SocketConnectionHandler #3".
	 */
	protected static int instanceNr = 0;
	 
	/**
	 * One factory per handler; performRequest clears its headers before each send and terminate
	 * closes it.
	 */
	protected ConnectionFactory mConnectionFactory;
	/**
	 * Set true when run starts and false by terminate; while false, performRequest returns a
	 * default state without sending anything.
	 */
	protected boolean isStarted = false;
	
	/**
	 * Set when a response carries a WWW-Authenticate header other than Captcha; makeHttpRequest
	 * reads it to choose between asking the authentication listener and terminating on 401/407.
	 */
	boolean sendAuthenticaFailed=false;
	/**
	 * Holds the last quoted value found in the WWW-Authenticate header, e.g. Portal for Basic
	 * realm="Portal".
	 */
	String m_realm;
    /**
     * Holds the first word of the WWW-Authenticate header, e.g. Basic for Basic realm="Portal".
     */
    String m_schemaName="";

    /**
     * Set from another thread by finishCurrentRequest() and cleared at the start of each
     * makeHttpRequest; it ends the redirect loop and makes performRequest report state -1.
     */
    private boolean finishCurrentRequest = false;
	
    private Timer mTimer;
    /**
     * When true, run counts idle 200 ms sleeps and leaves after 900 of them, about 180 seconds,
     * with an empty queue.
     */
    private boolean mLetThreadTimeOut;
    
	public SocketConnectionHandler(IRequestManager aRequestManager, ILogger aLogger, IPreferences aPreferences, Boolean isModifyingRequestQueue) {
		super(aRequestManager, aLogger, aPreferences);
		instanceNr++;
		mConnectionFactory = new ConnectionFactory(aLogger, aRequestManager, aPreferences);
		
		this.setName("SocketConnectionHandler #" + instanceNr);
		// The start-up description is built only when the log level is DEBUG or lower, so no
		// string work is done otherwise.
		if (mLogger.getLogLevel() <= Log.DEBUG) {
			StringBuilder text = new StringBuilder("Starting ");
			text = text.append("SocketConnectionHandler instance #").append(instanceNr);
			text = text.append(" with RequestManager:").append(aRequestManager.toString());
			text = text.append(" Logger:").append(aLogger.getClass().getName());
			text = text.append(" Preferences:").append((aPreferences==null ? "null!" : aPreferences.toString()));
			mLogger.d("Connectivity", text.toString());
		}
		
		// Passed to every hasRequests call in run, so this handler only sees the queue selected by
		// this flag.
		this.isModifyingRequestQueue = isModifyingRequestQueue;
	}
	
	/**
	 * Linear scan that returns true on the first match and false for an empty array.
	 */
	private boolean containsCode(int code, int[] codeArray){
		boolean result = false;
		for(int i=0; i < codeArray.length; i++) {
			if (code == codeArray[i]) {
				result =true;
				break;
			}
		}
		
		return result;
		
		
	}
	
	 /**
	  * Walks the body parts of a multipart batch reply. Each non-empty part is trimmed; a part
	  * equal to "--" is the text after the closing boundary and stops the loop. A part whose first
	  * line is Content-Type: application/http holds one embedded HTTP response, which is parsed
	  * and paired with the next request in requestList. Any other Content-Type is treated as a
	  * nested multipart changeset and parsed by recursion, so the order of responses in the reply
	  * must match the flattened order of the requests.
	  */
	 private void parseResponseParts(ResponseImpl responseImpl, String[] parts) {
		 for (int i = 0; i < parts.length; i++) {
			if (!parts[i].equalsIgnoreCase("")) {
				String reasonPhrase = "";
				String part = parts[i].trim();
				if (part.equals("--")) {
					break;
				}
				// The first line of the part is taken as its Content-Type line; a part without
				// CRLF makes indexOf return -1 and substring throw, and a first line not starting
				// with Content-Type skips the part.
				String contentType = part.substring(0, part.indexOf("\r\n"));
				if (contentType.startsWith("Content-Type")) {
					// Cutting after ": " plus one keeps a leading space, removed by the trim
					// below, e.g. "Content-Type: application/http" gives " application/http" and
					// then "application/http".
					contentType = contentType.substring(contentType.indexOf(
							": ") + 1);
					contentType = contentType.trim();
					if (contentType
							.equalsIgnoreCase("application/http")) {
						// Splitting on blank lines separates part headers, embedded status line
						// plus headers, and body, e.g. "Content-Type:
						// application/http\r\n\r\nHTTP/1.1 201 Created\r\nLocation: x\r\n\r\n{..}"
						// yields three pieces; without a body only two pieces exist and the body
						// stays empty.
						String[] changeSetResponse = part.split("\r\n\r\n");
						String[] header = changeSetResponse[1].split("\r\n");
						BasicHeader[] basicHeader = new BasicHeader[header.length - 1];
						// A status line such as "HTTP/1.1 201 Created" yields code 201 and reason
						// "Created " with a trailing space, since every word after the code gets
						// one appended.
						String[] statusLine = header[0].trim().split(" ");
						int statusCode = Integer.parseInt(statusLine[1]);
						for (int z = 2; z < statusLine.length; z++) {
							reasonPhrase += statusLine[z] + " ";
						}
						for (int k = 1; k < header.length; k++) {
							// Each header line is split on ": " and only the first two pieces are
							// used; a line without ": " throws ArrayIndexOutOfBoundsException.
							String[] headerValue = header[k].split(": ");
							basicHeader[k - 1] = new BasicHeader(
									headerValue[0].trim(), headerValue[1].trim());
						}

						String responseData = "";
						if (changeSetResponse.length == 3) {
							responseData = changeSetResponse[2].trim();
						}
						final String responseBody = responseData;
						ResponseImpl temp = new ResponseImpl(
								new BasicStatusLine(new ProtocolVersion(
										"HTTP", 1, 1), statusCode,
										reasonPhrase));
						temp.setHeaders(basicHeader);
						// In-memory entity over the part body: getContent returns a fresh stream
						// over its UTF-8 bytes on every call, while getContentLength reports the
						// string's char count rather than its byte count.
						temp.setEntity((HttpEntity) new HttpEntity() {

							@Override
							public void consumeContent() {
							}

							@Override
							public InputStream getContent() throws IOException {
								int size = responseBody
										.getBytes("UTF-8").length;
								InputStream is = new ByteArrayInputStream(
										responseBody
												.getBytes("UTF-8"),
										0, size);
								return is;
							}

							@Override
							public Header getContentEncoding() {
								return null;
							}

							@Override
							public long getContentLength() {
								return responseBody.length();
							}

							@Override
							public Header getContentType() {
								return null;
							}

							@Override
							public boolean isChunked() {
								return false;
							}

							@Override
							public boolean isRepeatable() {
								return false;
							}

							@Override
							public boolean isStreaming() {
								return false;
							}

							@Override
							public void writeTo(OutputStream outstream) {

							}
						});

						// counter is post-incremented, so the n-th application/http part pairs
						// with the n-th flattened request; more parts than requests throws
						// IndexOutOfBoundsException.
						responseImpl.addBatchResponse(
								requestList.get(counter++), temp);

					} else {
						// The nested boundary is the text after "boundary=", cut at the first ';'
						// or else the first space, e.g. "multipart/mixed; boundary=cs_7; x" gives
						// "cs_7". An index of 0 leaves it uncut, and a value without "boundary="
						// throws ArrayIndexOutOfBoundsException.
						int index = 0;
						String boundary = "";
						boundary = contentType.split("boundary=")[1];
						if (boundary.contains(";")) {
							index = boundary.indexOf(";");
						} else if (boundary.contains(" ")) {
							index = boundary.indexOf(" ");
						}
						if (index != 0) {
							boundary = boundary.substring(0, index);
						}
							
						boundary = ("--" + boundary);
						// Quoting makes the boundary a literal for split, since boundaries may
						// contain regex characters.
						String pattern = Pattern.quote(boundary);
						String[] changeSetParts = (part.split(pattern));
						// The piece before the first boundary is dropped; the rest, including the
						// trailing "--" piece that ends the recursion, is parsed the same way.
						String[] actuallyInterestingStuff = new String[changeSetParts.length - 1];
						System.arraycopy(changeSetParts, 1,
								actuallyInterestingStuff, 0,
								actuallyInterestingStuff.length);
						parseResponseParts(responseImpl,
								actuallyInterestingStuff);

					}

				}

			}
		}
	 }
	
	/**
	 * Flattened request list and read position shared between performRequest and the recursive
	 * parseResponseParts; both are reset for each 202 batch reply.
	 */
	ArrayList<IRequest> requestList;
	int counter;
	
	/**
	 * Sends one request for the current mRequest to url and returns its state. A relative url is
	 * completed from the base URL, the fixed and request headers are set, the reply is wrapped
	 * into a ResponseImpl and its status code mapped to a state. Connection failures of offline
	 * write requests return state 3 directly; other exceptions end in the outer catch.
	 */
	private synchronized IRequestStateElement performRequest(String url) {
		IRequestStateElement result;
		if (!isStarted) {
			result = new RequestStateElement();
		} else {
			long startTime = 0;
			// Timing runs only at log level 1; startTime stays 0 otherwise and the elapsed-time
			// log below is guarded by the same level.
			if (mLogger.getLogLevel() == 1) {
				startTime = System.currentTimeMillis();
			}
			// Clearing first keeps headers set for the previous request off this one.
			mConnectionFactory.clearHeaders();
			
			
			// A leading "/" marks a path relative to the base URL; the scheme is chosen by a
			// case-insensitive match on the base URL's first five letters and the host comes from
			// getHost.
			if (url.startsWith("/")) {
				String baseUrl = mRequestManager.getConnectivityParameters().getBaseUrl();
				if(mLogger.getLogLevel() <= Log.DEBUG)
				mLogger.d("Connectivity", "BaseURL:"+baseUrl);
				
				if (baseUrl == null) {
					// Without a base URL a relative path cannot be completed, so state 5 is
					// returned and nothing is sent.
					return new RequestStateElement(5);
				} else {
					if (baseUrl.regionMatches(true, 0, "https", 0, 5)) {
						// HTTPS->  https
						url = "https://" + getHost(baseUrl) + url;
					} else {
						// HTTP->    http
						url = "http://" + getHost(baseUrl) + url;
					}
				}
			}
			
			HttpResponse mResponse;
			try {
				// Setting the method can fail, in which case state 1 with the exception is
				// returned before any send.
				mConnectionFactory.setRequestMethod(mRequest.getRequestMethod());
			} catch (Exception e) {
				mLogger.e("Connectivity", "Error in setting request method!",e);
				return new RequestStateElement(1, e);
			}
			
			mConnectionFactory.setConnectionHeader("X-Requested-With", "XMLHttpRequest");
			
			String appId;
			// The application id falls back to "APP.1.0.0.0" when the preference has the wrong
			// type, is null or is empty.
			try {
				appId = mPreferences.getStringPreference("SAP_APPLICATIONID_HEADER_VALUE");
				
			} catch (PreferencesException e) {
				mLogger.w("Connectivity", "SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e);
				appId = "APP.1.0.0.0";
			}
			if (appId == null || appId.equals("")) {
				appId = "APP.1.0.0.0";
			}
			mConnectionFactory.setConnectionHeader("X-SAP-applicationId",  appId);
			mConnectionFactory.setConnectionHeader("X-SAP-deviceId", getIMEI());
	
			// The request's own headers are applied after the fixed ones.
			Map<String, String> headers = mRequest.getHeaders();
			if (headers != null) { 
				Iterator<String> iter = headers.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next(); 
					mConnectionFactory.setConnectionHeader(key, headers.get(key));
				}
			}
			ResponseImpl resImpl = null;
			try {
				// terminate is not synchronized and can clear isStarted from another thread while
				// headers are being set, so it is checked again before sending.
				if (!isStarted) {
					result = new RequestStateElement();
				} else {
					long startConnTime = System.currentTimeMillis();
					
					try {
						mResponse = mConnectionFactory.makeRequest(url, mRequest.getData());
						// After a successful send, routes are saved in the background for offline,
						// non-core requests.
						if(!mRequest.isCoreServiceRequest() && RequestManager.isOffline()) saveRoutes();
				    	} catch (ConnectTimeoutException e) {
						// Only offline, non-GET requests that are not core service requests end here with a state; all others rethrow
						if (!RequestManager.isOffline() || mRequest.isCoreServiceRequest() || (mRequest.getRequestMethod() == 1)) {
							throw e;
						}
						mLogger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
						return new RequestStateElement(3, e);
					} catch (UnknownHostException e) {
						if (!RequestManager.isOffline() || mRequest.isCoreServiceRequest() || (mRequest.getRequestMethod() == 1)) {
							throw e;
						}
						mLogger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
						return new RequestStateElement(3, e);						
					} catch (ConnectException e) {
						if (!RequestManager.isOffline() || mRequest.isCoreServiceRequest() || (mRequest.getRequestMethod() == 1)) {
							throw e;
						}
						mLogger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
						return new RequestStateElement(3, e);
					}
					
					long endTime = System.currentTimeMillis();
					int statusCode = 0;
					
					resImpl = new ResponseImpl(
								new BasicStatusLine(new ProtocolVersion("", 0, 1),
								mResponse.getStatusLine().getStatusCode(),
								mResponse.getStatusLine().getReasonPhrase()));
					
					String contentEncoding = "default";
					String contentType="";
					Header[] headersH = mResponse.getAllHeaders();
					// Headers are scanned from last to first, so when a name repeats the first
					// occurrence is the one kept, e.g. two Content-Type headers leave the first
					// one in contentType.
					for (int i = headersH.length-1; i >=0;i--) {
						String headerField = headersH[i].getName();
						String headerValue = headersH[i].getValue();
						if (headerField.equalsIgnoreCase("content-type")) {
							contentType = headerValue;
						}
						if (headerField.equalsIgnoreCase("content-encoding")) {
							contentEncoding = headerValue;
						} else if (headerField.equalsIgnoreCase("WWW-Authenticate")) {
							if (!headerValue.equalsIgnoreCase("Captcha")) {
								sendAuthenticaFailed = true;
								// The scheme is the text before the first space and every quoted
								// value is matched in turn so the last one stays, e.g. Basic
								// realm="Portal" gives scheme Basic and realm Portal.
								m_schemaName = (headerValue.split(" ", 2))[0];
								Pattern auth_header_pattern = Pattern.compile("\"([^\"]*)\"");
								Matcher m = auth_header_pattern.matcher(headerValue);
								while (m.find())
									m_realm = m.group(1);
							}
						}
					}
					final String content_encoding = contentEncoding;
					// Kept as a string for the wrapper entity; it is "0" with no entity and the
					// entity's own value, which may be -1 when unknown, otherwise.
					final String content_length = String.valueOf(mResponse.getEntity() != null ? mResponse.getEntity().getContentLength() : 0);
					String responseData="";
					InputStream mergeData=null;
					if (mResponse.getEntity() != null && mResponse.getEntity().getContentType() != null) {
						mResponse.getEntity().getContentType().getValue();
					}
					// A 202 body is read fully into memory once and two independent streams are
					// made from the same bytes, because a stream can be read only once: one
					// becomes mergeData for the caller and the other is decoded as UTF-8 text for
					// batch parsing.
					if (mResponse.getEntity() != null && mResponse.getStatusLine().getStatusCode() == 202) {
						int readInt = -1;
						byte[] readBuffer = new byte[1024];
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						InputStream is = mResponse.getEntity().getContent();
						while ((readInt = is.read(readBuffer)) > -1) {
							byteArrayOutputStream.write(readBuffer, 0, readInt);
						}
						byteArrayOutputStream.flush();
						InputStream mergedData = new ByteArrayInputStream(
								byteArrayOutputStream.toByteArray());
						mergeData=mergedData;
						
						InputStream mergedData1 = new ByteArrayInputStream(
								byteArrayOutputStream.toByteArray());
						InputStreamReader inputStreamReader = new InputStreamReader(
								mergedData1, "UTF-8");
						responseData = readData(inputStreamReader);
					}
					final InputStream capturedStream;
					// A traced exchange reads the body for the log too, so it is buffered first.
					if (mResponse.getEntity() != null && TransactionLogWriter.getInstance().isSuspended()) {
						mResponse.setEntity(new BufferedHttpEntity(mResponse.getEntity()));
					}
					// The caller's stream is the buffered 202 copy if there is one, otherwise the
					// entity's stream, and null when there is no entity.
					if (mergeData == null && mResponse.getEntity() != null) {
						capturedStream = (InputStream) mResponse.getEntity().getContent();
					} else {
						capturedStream = mergeData;
					}
						
					
					final String reasonPhrase = mResponse.getStatusLine().getReasonPhrase();
					
					// Copy all the headers from the response
					resImpl.setHeaders(mResponse.getAllHeaders());
					
					resImpl.setEntity(new HttpEntity() {

						@Override
						public void consumeContent() {
						}

						// Reads as many bytes as the reason phrase has chars; if they spell the
						// reason phrase they are dropped and the rest of the stream returned,
						// otherwise they are put back in front with a SequenceInputStream. E.g.
						// reason "OK" and a body starting "OK" loses those two bytes. An empty
						// reason phrase returns the stream unchanged, a shorter body returns null,
						// and the stream is shared, so a second call continues where the first
						// stopped.
						@Override
						public InputStream getContent() throws IOException {
							if (capturedStream == null) return null;
							byte[] byte_array = new byte[reasonPhrase.length()];
							int count = 0, read;
							while (count < byte_array.length && (read = capturedStream.read(byte_array, count, byte_array.length - count)) > 0) {
								count += read;
							}
							if (count == reasonPhrase.length()) {
								if (reasonPhrase.equals(new String(byte_array))) {
									return capturedStream;
								} else {
									return new SequenceInputStream(new ByteArrayInputStream(byte_array),capturedStream);
								}
							} else {
								return null;
							}
						}

						// Parses the length string saved before wrapping, e.g. "-1" when the
						// source entity did not know its length.
						@Override
						public long getContentLength() {
							return new Long(content_length);
						}

						@Override
						public Header getContentEncoding() {
							return new BasicHeader("Content-Encoding", content_encoding);
						}

						@Override
						public Header getContentType() {
							return null;
						}

						@Override
						public boolean isChunked() {
							return false;
						}

						@Override
						public boolean isRepeatable() {
							return false;
						}

						@Override
						public boolean isStreaming() {
							return false;
						}

						@Override
						public void writeTo(OutputStream outstream) {
						}
					});


					// Batch entries are either single requests or lists of requests for a
					// changeset; they are flattened in order so counter in parseResponseParts
					// indexes the matching request.
					if (mResponse.getStatusLine().getStatusCode() == 202 && mRequest instanceof BatchRequest) {
						requestList = new ArrayList<IRequest>();
						counter = 0;
						BatchRequest request = (BatchRequest) mRequest;
						for (int j = 0; j < request.batchRequestList.size(); j++) {
							if (request.batchRequestList.get(j) instanceof IRequest) {
								requestList
										.add((IRequest) request.batchRequestList
												.get(j));
							} else if (request.batchRequestList.get(j) instanceof ArrayList<?>) {
								ArrayList<IRequest> aList = (ArrayList<IRequest>) request.batchRequestList
										.get(j);
								for (int k = 0; k < aList.size(); k++) {
									requestList.add(aList.get(k));
								}
							}
						}

						// Only a type starting exactly with "multipart/mixed; boundary=" is split,
						// and everything after "boundary=" becomes the boundary, e.g.
						// "multipart/mixed; boundary=batch_1" gives "--batch_1"; boundaries over
						// 1000 chars throw.
						if (contentType
								.startsWith("multipart/mixed; boundary=")) {
							String boundary = "--"
									+ contentType.substring(contentType
											.indexOf("boundary=")
											+ "boundary=".length());

							if (boundary.length() > 1000) {
								throw new IllegalStateException(
										"Boundary too large: " + boundary);
							}

							String pattern = Pattern.quote(boundary);
							// The piece before the first boundary is usually empty and is then
							// skipped by parseResponseParts.
							String[] parts = responseData.split(pattern);
							parseResponseParts(resImpl, parts);
						}
					}
						
			    	// Records the exchange for tracing: a request message with method, URL,
			    	// headers and body size, and a response message with status, headers and body,
			    	// plus the two timing headers. getFirstHeader returns null when a timing
			    	// header is absent, and the resulting NullPointerException ends in the outer
			    	// catch as state 3.
			    	if (TransactionLogWriter.getInstance().isSuspended()){
							ResponseMessage res = new ResponseMessage();
							RequestMessage req = new RequestMessage();

							TraceSession.getInstance().addMessage(req);
							Logger.e2eStep++;

				
							String method = "";
							String requestData = "";
							long body_size = 0;
							long actualBodySize = 0;
							
							// Method codes 1 to 5 map to GET, POST, PUT, DELETE and PATCH; any
							// other value is logged as GET.
							switch (mRequest.getRequestMethod()) {
								case 1: method = "GET";break;
				   				case 2: method = "POST";break;
							   	case 3: method = "PUT";break;
								case 4: method = "DELETE";break;
								case 5: method = "PATCH";break;
								default: method = "GET";
					 		}

					 		req.setRequestLine(method + " " + mRequest.getRequestUrl() + " " + "HTTP/1.1");

				    	 	req.setHeaders(mRequest.getHeaders());
				             
				    
				    	 	if(mRequest.getData() !=null){
				    	 		requestData = new String(mRequest.getData(),Charset.forName("UTF-8"));
				    	 		body_size = requestData.length();
				    	 	}
						 
							req.setTimestamp(body_size);
							res.setStatusCode(mResponse.getStatusLine()
									.getStatusCode());
							
							long firstByte = new Long(mResponse.getFirstHeader("BTXW_firstByteSent").getValue());
							long lastByte = new Long(mResponse.getFirstHeader("BTXW_lastByteReceived").getValue());
							
							
							// The timing headers are removed before the copy below so they do not
							// appear among the recorded response headers.
							mResponse.removeHeaders("BTXW_firstByteSent");
							mResponse.removeHeaders("BTXW_lastByteReceived");
							
							
							// Keyed by name, so for a repeated header only the last value is
							// recorded.
							Map<String, String> headersMap = new HashMap<String, String>();
							HeaderIterator headerIterator = mResponse.headerIterator();
							while (headerIterator.hasNext()){
								Header nextHeader = headerIterator.nextHeader();
								headersMap.put(nextHeader.getName(),nextHeader.getValue());
							}
							res.setHeaders(headersMap);
								
				            String response_data="";
				            try {
				                // The entity was wrapped in a BufferedHttpEntity above under the
				                // same condition, so this read does not consume the stream handed
				                // to the caller; a read failure leaves the body empty.
				                response_data=EntityUtils.toString(mResponse.getEntity());
								actualBodySize = response_data.length();
				            } catch (Exception e) {
				            }

					 				
							res.setBody(response_data);
							res.setDuration(actualBodySize);
	
							try {
								TraceSession.getInstance().setCorrelationId(req, mRequest.getTransId());
								TraceSession.getInstance().recordExchange(req, res, firstByte, lastByte);
							} catch (Exception e) {
							}
				    }
						
					// Mapping: a cleared isStarted gives state 1 and a cancelled request -1; 200,
					// 201, 202 and 204 call sendOnSuccess and give a state with the HTTP code and
					// error code -1; 0 gives 1, 401 gives 4, 301/302/307 give 1, 400 gives 5,
					// codes above 401 give 1, and any other code such as 304 gives a default
					// state.
					statusCode = mResponse.getStatusLine().getStatusCode(); 
					if (!isStarted) {
						mLogger.d("Connectivity", "SocketConnectionHandler not started.");
						result = new RequestStateElement(1);
					} else if (finishCurrentRequest) {
						mLogger.d("Connectivity", "SocketConnectionHandler had a terminated request.");
						result = new RequestStateElement(-1);
					} else {
						if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_ACCEPTED || (statusCode == HttpStatus.SC_NO_CONTENT)) {
							//Success
							result = new RequestStateElement();
							((RequestManager)mRequestManager).sendOnSuccess(mRequest.getListener(), mRequest, resImpl);
							result.setHttpStatusCode(statusCode);
							result.setErrorCode(-1);
							if (mLogger.getLogLevel() == 1) {
								try {
									mLogger.p("Connectivity","SocketConnectionHandler.performRequest() returns with request size:" + mResponse.getEntity().getContentLength());
								} catch (NullPointerException e) {
	
								}
								
							}
						} else if (statusCode == 0) {
							//No Response
							result = new RequestStateElement(1, resImpl);
						} else if (statusCode == 401) {
							//Unauthorized
							result =new RequestStateElement(4, resImpl,null);
						} else if ( (statusCode == 307) || (statusCode == 302) || (statusCode == 301)) {
						   	//Redirection
							result =new RequestStateElement(1, resImpl,null);
						} else if(statusCode == 400) {
							result = new RequestStateElement(5, resImpl,null);
						} else if (statusCode > 401) {
							//Other Errors
							result =new RequestStateElement(1, resImpl,null);
						} else {
							result = new RequestStateElement();
						}
							
						
						if (mLogger.getLogLevel() == 1) {
							endTime = System.currentTimeMillis(); 
							mLogger.p("Connectivity","SocketConnectionHandler.performRequest() was done in " + (endTime-startTime) +"ms");
						}
						
						
						mLogger.d("Connectivity", "performRequest returns with status " + statusCode); 
					}
				}
			} catch (Exception e) {   //catch HttpResponseException | ConnectTimeOutException or any other IOException
				mLogger.e("Connectivity", "Error in making request!",e);
				
				if (finishCurrentRequest) {
					result = new RequestStateElement(1);
				} else {
					String message = (e.getMessage()==null?"Unable to reach Backend URL":e.getMessage());
					Exception er = new Exception(message); 
					result = new RequestStateElement(3,resImpl, er);
				}
			}
		}
        	
		return result;
	}
	
	/**
	 * Reads the reader to its end in 4096-char chunks and returns everything as one string; an
	 * empty stream gives "".
	 */
	private String readData(InputStreamReader inputStreamReader)
			throws IOException {
		BufferedReader in = new BufferedReader(inputStreamReader);
		int chRead;
		StringBuilder responseData = new StringBuilder();
		char[] buf = new char[4096];
		while ((chRead = in.read(buf)) >= 0) {
			responseData.append(buf, 0, chRead);
		}

		String data = responseData.toString();
		return data;
	}
	
  	/**
  	 * Checks once whether the persistence class can be loaded and caches the answer in
  	 * LibraryEnum, moving it from LOAD to PRESENT or MISSING, so later calls skip the lookup.
  	 * While MISSING every call only logs. Otherwise each call starts a new thread that persists
  	 * the route manager, so the request thread is not blocked by database work.
  	 */
  	private void saveRoutes() {
 		mLogger.d("Connectivity"," saveRoutes");
		if (LibraryEnum == AbstractConnectionHandler.LIBRARY.LOAD) {
			try {
				Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
	            LibraryEnum = AbstractConnectionHandler.LIBRARY.PRESENT;
	        } catch(ClassNotFoundException e) {
	        	LibraryEnum = AbstractConnectionHandler.LIBRARY.MISSING;
	        	mLogger.e("Connectivity", "Exception in SocketConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + e);
	        	return;
	        }
		} if (LibraryEnum == AbstractConnectionHandler.LIBRARY.MISSING) {
			mLogger.e("Connectivity", "Persistence library is missing. Please add persistence library when offline is enabled. ");
			return;
		}
	
  		try {
  			Thread routeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DBWrapper dbWrapper = new DBWrapper(mLogger, mPreferences.getContext(), "ROUTE_MANAGER");			
					dbWrapper.persistRouteManager();
				} catch (PreferencesException e) {
					mLogger.d("Connectivity", " Unable to save routes"+e);
				} catch (Exception ex) {
					mLogger.e("Connectivity", "Persistence exception in saveRoutes " +ex);
				}
				
			}

		});  			
  			
  			routeThread.start();
  		} catch (Exception e) {
  			mLogger.e("Connectivity", "Persistence exception in saveRoutes " + e);
  		} 		
	}

	/**
	 * Not synchronized, so it can be called while makeHttpRequest holds the lock; it takes effect
	 * at the next check of the flag.
	 */
	public void finishCurrentRequest() {
		this.finishCurrentRequest = true;
	}

	@Override
	public synchronized int makeHttpRequest() {
		int result;
		long startTime = 0;
		if(mRequest==null) {
			mLogger.e("Connectivity", "Request is null!");
			result = 64001;
		} else if((mRequest.getListener() == null) && (!RequestManager.isOffline() && !mRequest.isCoreServiceRequest())) {
			mLogger.e("Connectivity", "Request has no listener set!");
			result = 64001;
		} else if((RequestManager.isOffline() && !mRequest.isCoreServiceRequest()) && (mRequestManager.getListener() == null) && (mRequest.getRequestMethod() != 1)) {
			mLogger.e("Connectivity", "Request has no listener set!");
			result = 64001;
		} else if((RequestManager.isOffline() && !mRequest.isCoreServiceRequest()) && (mRequest.getListener() == null) && (mRequest.getRequestMethod() == 1)) {
			mLogger.e("Connectivity", "Request has no listener set!");
			result = 64001;
		} else {
			if ((mRequest.getRequestMethod() != 1) && (RequestManager.isOffline()) && (!mRequest.isCoreServiceRequest()) && (mRequestManager.getListener() != null)) {
				mRequest.setListener(mRequestManager.getListener());
				mLogger.e("Connectivity", "Listener set for the request.");
			}
			
			if (mLogger.getLogLevel() == 1) {
				startTime = System.currentTimeMillis();
			}
			
			// Cleared per request so an earlier cancellation does not end this one.
			this.finishCurrentRequest = false;
			String urlString = mRequest.getRequestUrl();
			if (urlString != null) {
				IRequestStateElement mResult =null;
				int  httpStatusCode = 0;
				urlString = processUrl(addBackendLanguageToUrl(urlString));
				// Seeded with the first URL so a redirect back to it counts as a loop.
				Set<String> visitedUrls = new HashSet<String>();
				visitedUrls.add(urlString);
				if (mLogger.getLogLevel() <= Log.DEBUG)
				mLogger.d("Connectivity", "Request URL:" + urlString);
								
				// Runs once for a normal reply; only a 307 with a usable Location loops again, and
				// each target must be new, e.g. A to B to A fails on the second A with "Redirect
				// loop".
				while (!finishCurrentRequest) {
					if (urlString.startsWith("HTTPS")) {
						urlString = "https" + urlString.substring(5, urlString.length());
					} 
					mResult = performRequest(urlString);
	
					httpStatusCode = mResult.getHttpStatusCode();
					if (mLogger.getLogLevel() <= Log.DEBUG)
					mLogger.d("Connectivity", "Request status:" + httpStatusCode);

					if (httpStatusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {  //redirected
						try {
							Header location = mResult.getHttpResponse().getFirstHeader("Location");
							if (location == null || location.getValue() == null)
								throw new Exception("Redirect without Location header");
							urlString = location.getValue();
							//if  URL starts with "/",then it is relative path.
							if (urlString.startsWith("/")) {
								String baseUrl = mRequestManager.getConnectivityParameters().getBaseUrl();
								// substring(0, 5) needs a base URL of at least five chars; a null
								// or shorter one throws and is handled by the catch below.
								if (baseUrl.substring(0, 5).equalsIgnoreCase("https")) {
									urlString = "https://" + getHost(baseUrl) + urlString;
								} else {
									urlString = "http://" + getHost(baseUrl) + urlString;
								}
							}

							urlString = processUrl(urlString);
							if (!visitedUrls.add(urlString))
								throw new Exception("Redirect loop at " + urlString);
							continue;
						} catch (Exception e) {
							mLogger.e("Connectivity", "Error", e);
							// A failed redirect is reported to the listener with state 3; online
							// it returns 64001, offline it also terminates this handler and
							// returns -999.
							RequestStateElement errorResult = new RequestStateElement(3, e);
							
							if(!RequestManager.isOffline()) {
								mRequest.getListener().onError(mRequest, (IResponse)mResult.getHttpResponse(), errorResult);
								return 64001;
							} else {
								mLogger.d("Connectivity", " No network connectivity. Terminiating the request execution temporarily.");
								mRequest.getListener().onError(mRequest, (IResponse)mResult.getHttpResponse(), errorResult);
								terminate();
								return  -999;
							}
						}
					}
					
					
					// An offline write that failed with error code 3 terminates this handler and
					// returns -999 without calling onError.
					if ((RequestManager.isOffline()) && (!mRequest.isCoreServiceRequest()) && (mResult.getErrorCode() == 3) && (mRequest.getRequestMethod() != 1)) {
						mLogger.d("Connectivity", " Network error. Terminiating the request execution temporarily.");
						terminate();
						return  -999;
					}
					
					
					// Error codes -1 and 4 are not reported here; a 401 reply is reported through
					// the authentication handling below.
					if((mResult.getErrorCode() != -1) &&  (mResult.getErrorCode() != 4)) {
						mRequest.getListener().onError(mRequest, (IResponse)mResult.getHttpResponse(), mResult);
			        }
					
					if (containsCode(httpStatusCode, codeArray)) {
						// codes from codeArray get no extra handling
					}
					break;

				}
												
				// With a challenge seen, the realm and scheme are stored on the route for this URL
				// and the authentication listener is asked for credentials; if it returns some,
				// they are applied and makeHttpRequest is called again on the same thread, whose
				// result is ignored. Without a listener or challenge the manager is terminated and
				// onError is called; 2561 is returned in every case.
				if (httpStatusCode == HttpStatus.SC_UNAUTHORIZED) {
		             if(sendAuthenticaFailed) {
		                  HttpChannelListeners.Authenticationschema schema = new HttpChannelListeners.Authenticationschema();
		                  schema.realm = m_realm;
		                  schema.schemaName = m_schemaName;
		                  
		                  SUPRoute route = RouteManager.getRoute(urlString);
		                  route.setheaders("realm", m_realm);
		                  route.setheaders("schema", m_schemaName);
		                  if(RequestManager.authenticationListener != null) {
		                	  HttpChannelListeners.ICredential cred = RequestManager.authenticationListener.OnAuthenticationFailed(schema, mResult.getHttpResponse());
		                	  if(cred != null) {
		                		  schema.processChallenge(cred,mRequest);
		                		  makeHttpRequest();
		                	  }
		                  } else {
		                	  mRequestManager.terminate();
		                	  mRequest.getListener().onError(mRequest,(IResponse)mResult.getHttpResponse(),mResult);
		                  }
		             } else {
		            	mRequestManager.terminate();
		             	mRequest.getListener().onError(mRequest,(IResponse)mResult.getHttpResponse(),mResult);
		             }
		             return 2561;
		           
				} if(httpStatusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
					 // Credentials from the listener are applied to the request here, but it is
					 // not sent again before returning 64001.
					 if(sendAuthenticaFailed) {
		                  HttpChannelListeners.Authenticationschema schema = new HttpChannelListeners.Authenticationschema();
		                  schema.realm = m_realm;
		                  schema.schemaName = m_schemaName;
		                  
		                  SUPRoute route = RouteManager.getRoute(urlString);
		                  route.setheaders("realm", m_realm);
		                  route.setheaders("schema", m_schemaName);
		                  HttpChannelListeners.ICredential cred = RequestManager.authenticationListener.OnAuthenticationFailed(schema, mResult.getHttpResponse());
	                	  if(cred != null) {
	                		  schema.processChallenge(cred,mRequest);
	                		  
	                	  }
		             } else {
		             	mRequestManager.terminate();
		             	mRequest.getListener().onError(mRequest,(IResponse)mResult.getHttpResponse(),mResult);
		             }
		             return 64001;
				}
				if (mLogger.getLogLevel() == 1) {
					long endTime = System.currentTimeMillis(); 
					mLogger.p("Connectivity","SocketConnectionHandler.makeHttpRequest() was done in " + (endTime-startTime) +"ms");
				}
				return 64000;
			} else {
				mLogger.e("Connectivity", "Request url is null!");
				result = 64001;
			}
		}
		
		return result;
	}

	@Override
	public void run() {
		isStarted = true;
		int timeoutCount = 0;
		while (true) {
			if (!mRequestManager.hasRequests(this.isModifyingRequestQueue) && !mStop && timeoutCount < 900) {
				try {
					// wait 200 ms before checking for new requests again
					sleep(200);
					if (mLetThreadTimeOut) {
						timeoutCount++;	
					}
				} catch (InterruptedException e) {
					mLogger.e("Connectivity", "Socket connection thread InterruptedException", e);
				}
			} else {
				if (mStop || (mLetThreadTimeOut && (timeoutCount >= 900) && (!mRequestManager.hasRequests(this.isModifyingRequestQueue)))) {
					break;
				}
				timeoutCount = 0;
				while (mRequestManager.hasRequests( this.isModifyingRequestQueue)) {
					// mStop is checked before each queued request, so terminate stops draining
					// after the current one finishes.
					if (mStop) {
						return;
					}
					processRequestsFromQueue();
				}
			}
		}

	}
	
	/**
	 * Read on every idle cycle of run, so a change takes effect at the next sleep.
	 */
	public void setLetThreadTimeOut(boolean timeoutFlag) {
		mLetThreadTimeOut = timeoutFlag;
	}
	@Override
	public void terminate() {
		mLogger.d("Connectivity", "SocketConnectionHandler is terminating.");
		mStop = true;
		isStarted = false;
		
		try {
			mConnectionFactory.close();
		} catch (Exception e) {
			mLogger.e("Connectivity", "Error closing ConnectionFactory!", e);
		}
		
	}

	/**
	 * True from a call to finishCurrentRequest until the next makeHttpRequest clears it.
	 */
	public boolean wasCancelled() {
		return finishCurrentRequest;
	}
	
}
