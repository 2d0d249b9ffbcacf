/*
 * Writes a transaction log as XML into memory by feeding SAX events to an identity Transformer.
 * startScript attaches the inner SaxEventWriter as the transformer's XMLReader, which hands it the
 * serializer's content handler, and then opens the BusinessTransaction root. beginTransactionStep
 * only stores a step, which is opened as a TransactionStep element just before the next message.
 * writeMessage adds Message elements, endTransactionStep and endScript close elements, and getData
 * returns the bytes once endScript has succeeded. Write failures are logged, not thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public final class TransactionLogWriter {

	

	private static final Logger2 log = LoggerFactory.getLogger(TransactionLogWriter.class);

	private static TransactionLogWriter instance = null;

	
	
	private TransactionLogWriter() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static TransactionLogWriter getInstance() {
		if(instance == null)
			instance = new TransactionLogWriter();
		return instance;
	}

	/**
	 * Formats timestamps as day.month.year hours:minutes:seconds.milliseconds plus the zone name,
	 * always rendered in UTC.
	 */
	private static DateFormat createDateFormat() {
		DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS z");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Opens the TransactionStep element for the step stored by beginTransactionStep, stamped with
	 * its timestamp, then clears the step so it is opened only once.
	 */
	private void flushPendingStep() {
		final TransactionStepInfo step = this.pendingStep;
		final String stepTime = dateFormat.format(new Date(step.getTimestamp()));
		try {
			writer.startTransactionStep(step.getName(), stepTime, step.getId(), step.getTraceFlags(), step.getRequestType());
		} catch (SAXException e) {
			log.log(500, "writeTransactionStepStarted(...)", "XML Writing end of document failed.", e);
		}
		this.pendingStep = null;
	}

	/**
	 * Any pending step is opened first, even for a null message, so that Message elements nest
	 * inside it.
	 */
	public void writeMessage(MessageResult msg) {
		if(pendingStep != null)
			flushPendingStep();

		if(msg == null) {
			log.debug("messageFinished", "MessageResult is null - skipped");
		} else {
			String firstByteSentTS = null;
			String firstByteReceivedTS = null;
			String lastByteSentTS = null;
			String lastByteReceivedTS = null;

			/* Message Log */
			final String responseHeader = msg.getUserAgent();
			final String requestLine = msg.getRemoteHost();
			final String requestHeader = msg.getLocalHost();
			final String requestBody = "";
			final String responseFile = msg.getQueryString();

			// A client trace is built only when the message has a body; the writer drops it again
			// when its text is empty.
			ClientTraceData clientTrace = null;
			if(msg.getBody() != null) {
				clientTrace = new ClientTraceData();
				clientTrace.text = msg.getBody();
				clientTrace.contentType = msg.getContentType();
				clientTrace.format = msg.getEncoding();
			}

			final long duration = msg.getDuration();
			final String returnCode = Integer.toString(msg.getRetryCount());
			final String rcvd = Long.toString(msg.getSendTime());
			final String sent = Long.toString(msg.getConnectTime());
			final String protokoll = msg.getScheme();
			final String additionalInfo = msg.getStatusReport();

			// Each byte timestamp is formatted only when it is nonzero; a null value leaves its
			// element out of the output.
			if(msg.getReceiveTime() != 0) {
				firstByteSentTS = dateFormat.format(new Date(msg.getReceiveTime()));
			}
			if(msg.getHeaderSize() != 0) {
				lastByteSentTS = dateFormat.format(new Date(msg.getHeaderSize()));
			}
			if(msg.getBodySize() != 0) {
				firstByteReceivedTS = dateFormat.format(new Date(msg.getBodySize()));
			}
			if(msg.getEndTime() !=  0) {
				lastByteReceivedTS = dateFormat.format(new Date(msg.getEndTime()));
			}
			final String timeTS = dateFormat.format(new Date(msg.getStartTime()));

			// The arguments follow the order of SaxEventWriter.writeMessage's parameters.
			try {
				writer.writeMessage(msg.getCode(), msg.getEndpoint(), msg.getRequestId(),
						timeTS, duration, returnCode, rcvd, sent,
						requestLine, requestHeader, requestBody,
						responseHeader, responseFile, additionalInfo,
						firstByteSentTS, lastByteSentTS, firstByteReceivedTS, lastByteReceivedTS,
						clientTrace, protokoll);
			} catch (SAXException e) {
				log.log(500, "messageFinished", "XML Writing of message failed.", e);
			} catch (Throwable t) {
				log.log(500, "messageFinished", "XML Writing of message failed.", t);
			}
		}
	}





	/**
	 * Closes the root element and ends the document; finished is set only on success, and that
	 * flag is what makes getData return bytes.
	 */
	public void endScript(ScriptEvent scriptInfo) {
		log.info("scriptStopped(...)", "entering");
		try {
			writer.endBusinessTransaction();
			finished = true;
		} catch (SAXException e) {
			log.log(500, "scriptStopped(...)", "XML Writing end of document failed.", e);
		}
	}

	/**
	 * Must run first: it creates the output buffer, connects the writer to a serializer and opens
	 * the root element. If the transformer cannot be set up, it returns before writing anything.
	 */
	public void startScript(ScriptEvent scriptInfo, String clientType) {
		output = new ByteArrayOutputStream();
		TransformerFactory factory = null;
		try {
			factory = TransformerFactory.newInstance();
			// The transformer calls setContentHandler on the writer and then parse, which does
			// nothing here, so the handler field keeps the serializer's handler for the later
			// write calls and their output lands in the buffer.
			Transformer transformer = factory.newTransformer();
			transformer.transform(new SAXSource(writer,
					new InputSource()), new StreamResult(output));
		} catch (TransformerConfigurationException e) {
			log.log(500, "scriptStarted(...)", "XMLWriter could not be initialized.", e);
			return;
		} catch (TransformerException e) {
			log.log(500, "scriptStarted(...)", "XMLWriter could not be initialized.", e);
			return;
		}

		final String dateTSBTS = dateFormat.format(new Date(scriptInfo.getTimestamp()));

		// Set before startBusinessTransaction, which reads it for the clientHost attribute.
		this.clientHost = scriptInfo.getHost();

		try {
			writer.startBusinessTransaction(scriptInfo.getName(), dateTSBTS, scriptInfo.getId(), depth == 0, clientType);
		} catch (SAXException e) {
			log.log(500, "scriptStarted(...)", "XML Writing beginning of document failed.", e);
		}
	}

	/**
	 * Closes an element only when no step is pending; a step that was begun but got no message was
	 * never opened, so it is dropped with no output.
	 */
	public void endTransactionStep(TransactionStepInfo stepInfo) {
		if(pendingStep == null)
			try {
				writer.endTransactionStep();
			} catch (SAXException e) {
				log.log(500, "transactionStepFinished(...)", "XML Writing end of document failed.", e);
			} 
		this.pendingStep = null;
	}

	/**
	 * Only stores the step, and flushPendingStep opens it on the next writeMessage; a second call
	 * before then replaces the first step.
	 */
	public void beginTransactionStep(TransactionStepInfo stepInfo) {
		this.pendingStep = stepInfo;
	}
	
	/**
	 * Returns null until endScript has succeeded, and the buffered XML bytes after that.
	 */
	public byte[] getData() {
		byte[] data = null;
		if(finished) {
			try {
				data = output.toByteArray();
				output.close();
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	
	/**
	 * Public; every timestamp in the log is formatted with it.
	 */
	public final DateFormat dateFormat = createDateFormat();
	private final SaxEventWriter writer = new SaxEventWriter();
	/**
	 * Default clientHost attribute, replaced by the host given to startScript.
	 */
	private String clientHost = "Mobile SDK Client";
	/**
	 * Created anew by each startScript call.
	 */
	private ByteArrayOutputStream output;
	private boolean finished =  false;
	
	/**
	 * Acts as an XMLReader only to receive a ContentHandler; its write methods push SAX events
	 * straight into that handler instead of parsing any input.
	 */
	class SaxEventWriter implements XMLReader {

		private final Attributes emptyAttributes = new AttributesImpl();

		/**
		 * Writes one element with no attributes around the text. A null text raises
		 * NullPointerException, which is logged so that the end element is still written and the
		 * nesting stays balanced.
		 */
		private void writeElement(String tag, String textData) throws SAXException {							
			handler.startElement("", tag, tag, emptyAttributes);
			try {
				handler.characters(textData.toCharArray(), 0, textData.length());
			} catch (NullPointerException e) {
				log.log(500, "output", "Name: " + tag + " textdata: " + textData, e);
			}
			handler.endElement("", tag, tag);
		}

		
		/**
		 * fileName is always set, while the content-type and format attributes appear only when
		 * they are non-null.
		 */
		private void writeClientTrace(final String name, final char[] content, final String contentType, final String format) throws SAXException {
			final AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "fileName", "fileName", "CDATA", name);
			if(contentType != null)
				attr.addAttribute("", "content-type", "content-type", "CDATA", contentType);
			if(format != null)
				attr.addAttribute("", "format", "format", "CDATA", format);
			handler.startElement("", "ClientTrace", "ClientTrace", attr);
			handler.characters(content, 0, content.length);
			handler.endElement("", "ClientTrace", "ClientTrace");
		}


		public void endBusinessTransaction() throws SAXException {
			handler.endElement("", "BusinessTransaction", "BusinessTransaction");
			handler.endDocument();
		}

		/**
		 * Emits one Message element with id, name, dsrGuid and protocol attributes and its
		 * children in a fixed order. Timestamp children and additionalInfo are skipped when null,
		 * requestHeader and requestBody when empty, and responseHeader when shorter than three
		 * characters; responseFile is an empty element that carries only the name.
		 */
		public void writeMessage(int txid, String mname, String guid,
				String tsb,
				long dauer, String httpStatus,
				String rcv, String sent,
				String request, String requestHeader, String requestBody,
				String answeredHeader, String cvsFileName, String additional,
				String firstByteSent, String lastByteSent, String firstByteReceived,
				String lastByteReceived, ClientTraceData clientTrace, String protocol) throws SAXException {
			
			AttributesImpl attr = new AttributesImpl();
			String txidString = Integer.toString(txid);
			attr.addAttribute("", "id", "id", "CDATA", txidString);
			attr.addAttribute("", "name", "name", "CDATA", mname);
			attr.addAttribute("", "dsrGuid", "dsrGuid", "CDATA", guid);
			attr.addAttribute("", "protocol", "protocol", "CDATA", protocol);
			handler.startElement("", "Message", "Message", attr);

			writeElement("x-timestamp", tsb);

			String dauerString = Long.toString(dauer);
			writeElement("duration", dauerString);

			writeElement("returnCode", httpStatus);
			writeElement("sent", sent);
			writeElement("rcvd", rcv);

			if(firstByteSent != null)
				writeElement("firstByteSent", firstByteSent);
			if(lastByteSent != null)
				writeElement("lastByteSent", lastByteSent);
			if(firstByteReceived != null)
				writeElement("firstByteReceived", firstByteReceived);
			if(lastByteReceived != null)
				writeElement("lastByteReceived", lastByteReceived);

			writeElement("requestLine", request);

			if(requestHeader != null && requestHeader.length() > 0)
				writeElement("requestHeader", requestHeader);
			if(requestBody != null && requestBody.length() > 0)
				writeElement("requestBody", requestBody);
			if(answeredHeader != null && answeredHeader.length() >= 3)
				writeElement("responseHeader", answeredHeader);
			if(additional != null)
				writeElement("additionalInfo", additional);

			if(clientTrace != null && !"".equals(clientTrace.text))
				writeClientTrace("ClientTrace", clientTrace.text.toCharArray(), clientTrace.contentType, clientTrace.format);

			if(cvsFileName != null) {
				AttributesImpl attr2 = new AttributesImpl();
				attr2.addAttribute("", "name", "name", "CDATA", cvsFileName);
				handler.startElement("", "responseFile", "responseFile", attr2);
				handler.endElement("", "responseFile", "responseFile");
			}


			handler.endElement("", "Message", "Message");
		}


		/**
		 * Starts the document and opens the root element, taking clientHost from the outer field.
		 * A pending trace text that is set and non-empty is written once, right inside the root,
		 * and then cleared.
		 */
		public void startBusinessTransaction(String tbtsString, String tsbString, Uuid guid, boolean iscookie, String clientType) throws SAXException {
			
			handler.startDocument();

			
			AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "xmlVersion", "xmlVersion", "CDATA", "7.0.20");
			attr.addAttribute("", "name", "name", "CDATA", tbtsString);
			attr.addAttribute("", "time", "time", "CDATA", tsbString);
			attr.addAttribute("", "id", "id", "CDATA", guid.getText());
			attr.addAttribute("", "clientHost", "clientHost", "CDATA", clientHost);
			if(clientType != null)
				attr.addAttribute("", "clientType", "clientType", "CDATA", clientType);
			handler.startElement("", "BusinessTransaction", "BusinessTransaction", attr);

			if(pendingTraceText != null && !"".equals(pendingTraceText)) {
				writeClientTrace("ClientTrace", pendingTraceText.toCharArray(), pendingTraceContentType, pendingTraceFormat);
				pendingTraceText = null;
			}
		}

		private String currentStepId;

		/**
		 * Opens a TransactionStep element and remembers its id; endTransactionStep closes it.
		 */
		public void startTransactionStep(String tsbString, String tsbTS, String idString, String traceFlags, String requestType) throws SAXException {

			currentStepId = idString;
			AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "name", "name", "CDATA", tsbString);
			attr.addAttribute("", "id", "id", "CDATA", currentStepId);
			attr.addAttribute("", "time", "time", "CDATA", tsbTS);
			attr.addAttribute("", "traceflags", "traceflags", "CDATA", traceFlags);
			attr.addAttribute("", "reqType", "reqType", "CDATA", requestType);
			handler.startElement("", "TransactionStep", "TransactionStep", attr);
		}

		public void endTransactionStep() throws SAXException {
			handler.endElement("", "TransactionStep", "TransactionStep");
		}

		/**
		 * Set by the transformer through setContentHandler; every write method needs it to be
		 * non-null.
		 */
		private ContentHandler handler;

		public SaxEventWriter() {
		}


		@Override
		public ContentHandler getContentHandler() {

			return handler;
		}

		/**
		 * not supported
		 */
		@Override
		public DTDHandler getDTDHandler() {

			return null;
		}

		/**
		 * not supported
		 */
		@Override
		public EntityResolver getEntityResolver() {

			return null;
		}

		/**
		 * not supported
		 */
		@Override
		public ErrorHandler getErrorHandler() {

			return null;
		}

		/**
		 * not supported
		 */
		@Override
		public boolean getFeature(String name) {

			return false;
		}

		/**
		 * not supported
		 */
		@Override
		public Object getProperty(String name) {

			return null;
		}

		/**
		 * not supported
		 */
		@Override
		public void parse(InputSource input) {

		}

		/**
		 * not supported
		 */
		@Override
		public void parse(String systemId) {

		}

		@Override
		public void setContentHandler(ContentHandler handler) {
			this.handler = handler;

		}

		/**
		 * not supported
		 */
		@Override
		public void setDTDHandler(DTDHandler handler) {

		}

		/**
		 * not supported
		 */
		@Override
		public void setEntityResolver(EntityResolver resolver) {

		}

		/**
		 * not supported
		 */
		@Override
		public void setErrorHandler(ErrorHandler handler) {

		}

		/**
		 * not supported
		 */
		@Override
		public void setFeature(String name, boolean value) {

		}

		/**
		 * not supported
		 */
		@Override
		public void setProperty(String name, Object value) {

		}
	}
	/**
	 * Text, content type and format of one ClientTrace element.
	 */
	class ClientTraceData {
		String text;
		String contentType;
		String format;

		private ClientTraceData() {
		}
	}
	/**
	 * Read only by startScript, where depth == 0 becomes the iscookie flag.
	 */
	private int depth;



	/**
	 * Trace written once inside the root element at the next startBusinessTransaction, then
	 * cleared.
	 */
	private String pendingTraceText;
	/**
	 * Default content type for that pending trace.
	 */
	private String pendingTraceContentType = "text/plain";
	private String pendingTraceFormat;
	/**
	 * Step stored by beginTransactionStep and not yet opened; it is null once opened or ended.
	 */
	private TransactionStepInfo pendingStep = null;


	public boolean isSuspended() {
		return suspended;
	}

	public void suspend() {
		this.suspended  = true;
	}

	public void resume() {
		this.suspended = false;
	}

	/**
	 * Set only by suspend and resume and read only by isSuspended in this class.
	 */
	private boolean suspended = false;


}
