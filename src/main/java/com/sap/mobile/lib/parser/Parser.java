package com.sap.mobile.lib.parser;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;
import com.sap.mobile.lib.supportability.ILogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import unnamed.JsonHelper;
import unnamed.PerformanceAgent;
import unnamed.PerformanceAgentImpl;
import unnamed.OperationType;

/**
 * This class implements the IParser interface and provides the base methods for
 * parsing of the OData Atom objects used in communication between the server
 * and the consuming application. Parser instance implements also the mechanism
 * for saving the name map information on the persistent layer storage (file
 * system).
 */
public class Parser implements IParser {

	/**
	 * Tag passed to every logger call of this class.
	 */
	private static final String PARSER = "Parser";

	/**
	 * Name of the name map file inside defaultFolder, used by both readNameMap and writeNameMap.
	 */
	protected static final String NAMEMAP_FILENAME = "nameMap";

	/**
	 * Log level used by this class for logging the errors and application flow.
	 */
	protected int logLevel = 0;

	private boolean performanceLogEnabled = false;
	/**
	 * Context handed to PerformanceAgent.start by each timed parse method.
	 */
	private Context con = null;
	/**
	 * Set to the PerformanceAgentImpl instance at the start of each timed operation and cast at
	 * every use. One field serves all operations of this instance.
	 */
	Object performanceTracker = null;
	/**
	 * The xml parser used to execute parse operations of the Parser class.
	 */
	protected SAXParser parser;

	/**
	 * The preference object which configures the Parser behavior, and from
	 * where the Parser reads the information about the location of the parser
	 * folder, i.e. used for the name map saving, location on the persistent
	 * storage layer.
	 */
	protected IPreferences preferences;

	/**
	 * The log writer used by this class to write the logs.
	 */
	protected ILogger logger;

	/**
	 * The folder where the name map is saved by the parser class.
	 */
	protected File defaultFolder;

	/**
	 * Lock object used by the read and save operations on the Parser namemap.
	 */
	static Object lockObject = new Object();

	/**
	 * Constructs a Parser instance by providing a preference and a logger
	 * instance which are used internally. The logger and preference instances
	 * can not be null, the constructor requires them. The parser folder path
	 * and the log level are read from the preferences, the folder is created
	 * if it does not exist, and the name map saved in it is read to help to
	 * optimize the parsing process, as it holds the prefixes and namespaces
	 * used by the XML documents.
	 *
	 * @param preferences
	 *            The preference instance from where the preferences for Parser
	 *            instance are provided.
	 * @param logger
	 *            The logger instance which is used to write down log lines for
	 *            Parser instance.
	 * @throws ParserException
	 *             If the parser folder can not be created or the name map can
	 *             not be read.
	 */
	public Parser(final IPreferences preferences, ILogger logger)
			throws ParserException {
		// init builds the SAX parser before the arguments are checked. A ParserException from it
		// does not stop construction.
		try {
			init();
		} catch (ParserException e) {
		}
		if (null == logger) {
			throw new IllegalArgumentException(
					"Argument 'logger' must not be null");
		}
		if (null == preferences) {
			throw new IllegalArgumentException(
					"Argument 'preferences' must not be null");
		}
		// Both fields must be set before the preference reads below, since readNameMap uses
		// preferences and every log call uses logger.
		this.preferences = preferences;
		this.logger = logger;
		String parserFolderPath = "";
		try {
			parserFolderPath = preferences
					.getStringPreference("PARSER_FOLDER_PATH");
		} catch (PreferencesException e) {
			logger.w(PARSER, "Preference error!");
		}

		try {
			// logLevel is compared with the android.util.Log priorities, VERBOSE 2 up to ERROR 6.
			// A message is written when logLevel is at or below its priority, so lower values log
			// more. If the preference cannot be read the field keeps 0, which also turns on the
			// timing output of parse.
			logLevel = preferences
					.getIntPreference("LOG_LEVEL");
		} catch (PreferencesException e) {
			logger.w(PARSER, "Preference error!");
		}

		// The listener keeps logLevel in step with later preference changes and ignores values
		// that are not Integer. Being an inner class, it holds a reference to this Parser for as
		// long as the preferences keep the listener.
		preferences.registerPreferenceChangeListener("LOG_LEVEL",
				new IPreferenceChangeListener() {

					@Override
					public void onPreferenceChanged(String key, Object value) {
						if ("LOG_LEVEL".equals(key)
								&& value instanceof Integer) {
							Parser.this.logLevel = (Integer) value;
						}
					}
				});
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER,
					"Processing constructor: Parser(IPreferences preferences,ILogger logger).");
		}
		// checking folder exists
		defaultFolder = new File(parserFolderPath);
		if (!defaultFolder.exists()) {
			try {
				if (logLevel <= Log.DEBUG) {
					logger.d(PARSER, "NameMap folder not exists; needs to be created.");
				}
				// A false result from mkdirs is only logged; ParserException 254010 is thrown only
				// when mkdirs itself throws.
				boolean mkdirs = defaultFolder.mkdirs();
				if (!mkdirs) {
					if (logLevel <= Log.ERROR) {
					logger.e(PARSER, "NameMap folder could not be created.");
					}
				}
			} catch (Exception ex) {
				if (logLevel <= Log.ERROR) {
				logger.e(PARSER, "NameMap folder could not be created.", ex);
				}
				throw new ParserException(
						254010,
						"Folder for Persistence could not be created", ex);
			}
		}
		// read name map file
		try {
			// Only an IOException while reading an existing name map file ends construction, as
			// ParserException 254011.
			readNameMap();
		} catch (IOException e) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER, "NameMap could not be readed.", e);
			}
			throw new ParserException(
					254011,
					"Parser initialization failed, invalid source folder");
		}
	}

	/**
	 * Adds a deferred link element to the JSON root map for every link of the
	 * entry other than its self link.
	 *
	 * @param root
	 *            The JSON root map of the entry.
	 * @param source
	 *            The entry whose links are added.
	 */
	private void buildLinks(Map<Object, Object> root, IODataEntry source) {
		List<? extends IODataLink> links = source.getLinks();
		IODataLink selfLink = source.getSelfLink();
		for (IODataLink link : links) {
			// The self link is recognised by an equal URL, not by identity, and when the entry has
			// no self link every link is written. Links are keyed by title, so of two links with
			// the same title only the later one remains.
			if (selfLink == null || !link.getUrl().equals(selfLink.getUrl())) {
				HashMap uri = new HashMap();
				uri.put(JSONParser.JSON_TAG_URI, link.getHref());
				HashMap deferred = new HashMap();
				deferred.put(JSONParser.JSON_TAG_DEFERRED, uri);
				root.put(link.getTitle(), deferred);
			}
		}
	}

	/**
	 * Wraps the entry map under the JSON_TAG_D key. The entry map holds an empty metadata map
	 * first, then the properties, then the links other than the self link. It is a LinkedHashMap
	 * so that insertion order is kept, and a link whose title equals a property name replaces that
	 * property's value. Unlike the XML path there is no null check, and source must be an
	 * ODataEntry because of the cast.
	 */
	private String buildODataEntryJson(IODataEntry source, String collectionId,
			IODataSchema schema) {
		source.setSchema(schema);
		source.setCollectionId(collectionId);
		((ODataEntry) source).materialize();

		HashMap metadata = new HashMap();

		Map<Object, Object> root = new LinkedHashMap<Object, Object>();
		root.put(JSONParser.JSON_TAG_METADATA, metadata);
		buildProperties(root, source);
		buildLinks(root, source);

		HashMap d = new HashMap();
		d.put(JSONParser.JSON_TAG_D, root);

		JsonHelper helper = new JsonHelper();
		return helper.toJson(d);
	}

	/**
	 * Serializes the entry as an XML string.
	 *
	 * @param source
	 *            the entry to be serialized.
	 * @param collectionId
	 *            the collection id which will appear in the content type of the
	 *            entry.
	 * @param schema
	 *            the schema related with the entry, required for serialization.
	 * @return the serialized string.
	 */
	private String buildODataEntryXML(IODataEntry source, String collectionId,
			IODataSchema schema) {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: buildODataEntry");
		}
		if (null == source) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'document' must not be null for method buildODataEntry");
			}
			throw new IllegalArgumentException(
					"Argument 'entry' must not be null");
		}
		source.setCollectionId(collectionId);
		source.setSchema(schema);
		((ODataEntry) source).materialize();
		return source.toXMLString();
	}

	/**
	 * A simple property becomes name to value. A complex property becomes a nested map holding a
	 * metadata map with its type, plus one name to value pair per child. Children are taken one
	 * level deep only, so a complex child contributes its getValue() result as it is.
	 */
	private void buildProperties(Map<Object, Object> root, IODataEntry source) {
		List<? extends IODataProperty> properties = source.getPropertiesData();
		for (IODataProperty property : properties) {
			if (property.isComplex()) {
				List<? extends IODataProperty> children = property
						.getChildPropertiesData();
				HashMap children_json = new HashMap();
				HashMap metadata = new HashMap();
				metadata.put(JSONParser.JSON_TAG_TYPE, property.getType());
				children_json.put(JSONParser.JSON_TAG_METADATA, metadata);
				for (IODataProperty child : children) {
					children_json
							.put(child.getName(), child.getValue());
				}
				root.put(property.getName(), children_json);
			} else 	{
				root.put(property.getName(), property.getValue());
			}

		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and appends "\n" after every line, the last one
	 * included. For example "a\r\nb" becomes "a\nb\n". Closing the reader also closes the given
	 * stream.
	 */
	private static String convertStreamToString(java.io.InputStream is)
			throws IOException {
		String l;
		BufferedReader r = new BoundedBufferedReader(new InputStreamReader(is,
				Charset.forName("UTF-8")));
		StringBuilder total = new StringBuilder();
		while ((l = r.readLine()) != null) {
			total.append(l).append("\n");
		}
		r.close();
		return total.toString();
	}

	/**
	 * Builds the odata message from the parser document, which holds all
	 * changes done on its nodes.
	 *
	 * @param document
	 *            The odata document by the iparser document, used as a
	 *            representation of the parsed document related with this entry.
	 * @return The assembled odata message, which was built based on the changes
	 *         done on the iparser document and it's children elements.
	 * @see IParserDocument
	 */
	@Override
	public String buildODataDocument(IParserDocument document) {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: buildODataDocument");
		}
		if (null == document) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'document' must not be null for method  buildODataDocument");
			}
			throw new IllegalArgumentException(
					"Argument 'document' must not be null");
		}

		return document.toXMLString();

	}

	/**
	 * This method creates the entry request body. If the
	 * <code>requestBodyFormat</code> parameter is 1 (ATOM XML), the entry is
	 * serialized as XML, otherwise it is serialized as JSON.
	 *
	 * @param entry
	 *            The entry object used during the build operation.
	 * @param collectionId
	 *            The url of the collection which holds this entry.
	 * @param schema
	 *            The schema definition related for the oData Message XML. This
	 *            is required for creation of the oData message.
	 * @param requestBodyFormat
	 *            The format used for the serialization of the entry.
	 * @return The serialized entry in the format specified by the
	 *         <code>requestBodyFormat</code>
	 */
	@Override
	public String buildODataEntryRequestBody(IODataEntry entry,
			String collectionId, IODataSchema schema, int requestBodyFormat) {
		// Only the value 1 selects Atom XML. Every other value, 0 and negative numbers included,
		// produces JSON.
		return requestBodyFormat == 1 ? buildODataEntryXML(
				entry, collectionId, schema) : buildODataEntryJson(entry, collectionId,
				schema);
	}

	/**
	 * This method enables logging of the parser performance. The context is
	 * passed to the performance agent.
	 *
	 * @param enabled
	 *            , the flag passed by the caller; true enables the log, false
	 *            disables it
	 * @param context
	 *            , will be passed to start the performance agent
	 *
	 */

	@Override
	public void enableParserPerformanceLog(boolean enabled, Context context) {
		// Only stores the flag and the context; timing begins with the next parse method that
		// checks performanceLogEnabled.
		performanceLogEnabled = enabled;
		con = context;

	}

	/**
	 * Inits the Parser instance. This method will create a new instance of the
	 * SAXParser class and store it's reference as the local variable.
	 *
	 * @throws ParserException
	 *             The exception which will be thrown during the Parser
	 *             initialization if something unexpected happens during this
	 *             operation.
	 */
	void init() throws ParserException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX report namespace URIs apart from prefixes and local names.
		factory.setNamespaceAware(true);
		// do not resolve external entities
		try {
			// These features stop the parser from loading external general and parameter entities
			// that a document refers to.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser implementation
		}
		try {
			parser = factory.newSAXParser();
		} catch (Exception e) {
			throw new ParserException(254009,
					"Parser initialization failed", e);
		}
	}

	/**
	 * Parses the input into a generic document tree. If new names were added to
	 * the name map during the parsing, the name map is written to the file
	 * system on a background thread.
	 *
	 * @param stream
	 *            The input stream to be parsed.
	 * @return IParserDocument The base interface which is used as the
	 *         representation of the parsed document and it's internal
	 *         structure.
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 * @see IParserDocument
	 */
	@Override
	public IParserDocument parse(InputStream stream) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: parse(InputStream stream)");
		}
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method: parse(InputStream stream)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		ParserHandler handler = new ParserHandler();
		// The lock is static, so parses from every Parser instance run one at a time. That keeps
		// the name map size read before the parse and compared after it from being changed by
		// another thread in between. The background write started below takes the same lock, so it
		// cannot begin writing until this block has been left.
		synchronized (lockObject) {
			int nameMapSize = ParserDocument.getNameMap().size();
			try {
				long start = -1;
				// A logLevel of 0 or 1 lies below Log.VERBOSE and selects performance output: the
				// start time is taken, and after the parse the elapsed milliseconds are written
				// with logger.p. On other levels start stays -1, so no duration is reported.
				if (logLevel <= 1) {
					logger.p(PARSER, "XML parsing has started.");
					start = System.currentTimeMillis();
				} else if (logLevel <= Log.DEBUG) {
					logger.d(PARSER, "XML parsing has started.");
				}

				// Any exception from the SAX parse, whether malformed input or a failing stream,
				// is wrapped as ParserException 254012. On that path the name map is not written.
				parser.parse(stream, handler);

				if (logLevel <= 1 && start > -1) {
					logger.p(PARSER,
							"XML parsing has finished in "
									+ Long.toString(System.currentTimeMillis()
											- start));
				} else if (logLevel <= Log.DEBUG) {
					logger.d(PARSER, "XML parsing has finished.");
				}
			} catch (Exception e) {
				throw new ParserException(254012,
						"Parsing xml failed", e);
			}

			// In case nameMap is updated we will re-write it into the
			// file system.
			if (ParserDocument.getNameMap().size() > nameMapSize) {
				if (logLevel <= Log.DEBUG) {
					logger.d(PARSER, "NameMap needs to be updated.");
				}
				// Copied into a final local so the anonymous Runnable can capture it.
				final int previousNameMapSize = nameMapSize;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							writeNameMap(previousNameMapSize);
						} catch (IOException e) {
						}
					}
				}).start();

			}
		}
		// The handler belongs to this call only, so its tree is read after the lock has been
		// released.
		return handler.getDocument();
	}

	/**
	 * Parses the xml string into a generic document tree, by converting it
	 * into a stream and calling parse(InputStream stream).
	 *
	 * @param xml
	 *            The xml to be parsed.
	 * @return IParserDocument The base interface which is used as the
	 *         representation of the parsed document and it's internal
	 *         structure.
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 * @see IParserDocument
	 */
	@Override
	public IParserDocument parse(String xml) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: parse(String xml)");
		}
		if (null == xml) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'xml' must not be null for method: parse(String xml)");
			}
			throw new IllegalArgumentException("Argument 'xml' must not be null");
		}

		return parse(new ByteArrayInputStream(xml.getBytes(Charset
				.forName("UTF-8"))));
	}

	/**
	 * Parses the return type of a function import. The return type can be
	 * specified as:
	 *
	 * <LI>a FunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE the return result
	 * is of a simple data type</LI>
	 * <LI>a FunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX the return result
	 * is a complex data type</LI>
	 * <LI>a FunctionImport.RETURNTYPE_ENUM.RETURNTYPE_ENTRY the return result
	 * is a single element of a collection (entry)</LI>
	 * <LI>a FunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION the
	 * return result is a collection of complex types</LI>
	 * <LI>a FunctionImport.RETURNTYPE_ENUM.RETURNTYPE_FEED the return result is
	 * a collection of entries</LI>
	 * <P>
	 * Returns a list of IODataEntry which can be created from simple,complex or
	 * entity types
	 * </P>
	 *
	 * @param stream
	 *            raw data response from the server called through a function
	 *            import
	 * @param fuctionImport
	 *            the function import metadata object defining the characteristic
	 *            of the function import.
	 * @param schema
	 *            the schema of the service containing the entityType objects
	 *            needed to create entity objects from the result of the XML
	 *            stream
	 * @return a list of IODataEntry which can be created from simple,complex or
	 *         entity types
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 */
	@Override
	public List<IODataEntry> parseFunctionImportResult(InputStream stream,IODataFunctionImport fuctionImport,IODataSchema schema) throws ParserException{
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'stream' must not be null for method parseFunctionImportResult");
			}
			throw new IllegalArgumentException("Argument 'stream' must not be null");
		}

		if (null == fuctionImport) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'functionImport' must not be null for method parseFunctionImportResult");
			}
			throw new IllegalArgumentException("Argument 'functionImport' must not be null");
		}

		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'schema' must not be null for method parseFunctionImportResult");
			}
			throw new IllegalArgumentException("Argument 'schema' must not be null");
		}
		String xml = new String();
		try {
			xml = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return parseFunctionImportResult(xml,fuctionImport,schema);
	}

	@Override
	public List<IODataEntry> parseFunctionImportResult(String xml,IODataFunctionImport fuctionImport,IODataSchema schema) throws ParserException{
		if (null == xml) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'document' must not be null for method parseFunctionImportResult");
			}
			throw new IllegalArgumentException("Argument '' must not be null");
		}

		if (null == fuctionImport) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'functionImport' must not be null for method parseFunctionImportResult");
			}
			throw new IllegalArgumentException("Argument 'functionImport' must not be null");
		}

		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'schema' must not be null for method parseFunctionImportResult");
			}
			throw new IllegalArgumentException("Argument 'schema' must not be null");
		}

		List<IODataEntry> result = new ArrayList<IODataEntry>();
		IODataFunctionImport.RETURNTYPE_ENUM returnTypeEnum = fuctionImport.getReturnTypeEnum();
		String returnType = fuctionImport.getReturnType();
		if (returnType == null){
			throw new IllegalArgumentException("Argument 'functionImport' must contain the valid Return Type description");
		}

		// A collection return type is reduced to its element type; for example
		// "Collection(NS.Address)" becomes "NS.Address". The prefix check ignores case, but the
		// parentheses are located in the original string. The reduced name is passed only to the
		// JSON complex parsers.
		if ((returnType.toUpperCase()).startsWith("COLLECTION(")) {
			returnType = returnType.substring(returnType.indexOf("(")+ 1, returnType.indexOf(")"));
		}

		if (logLevel <= Log.DEBUG) {
			logger.e(PARSER,"Function Import result is with type: " + returnTypeEnum);
		}

		// The branches below use the first character to choose the format: a string starting with
		// "{" is JSON, and anything else, leading whitespace included, is parsed as XML. The FEED
		// branch leaves that choice to parseODataEntries, and a SIMPLE result is always parsed as
		// XML.
		if (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_FEED){
			String entitySetName = fuctionImport.getEntitySet();
			result = parseODataEntries(xml,entitySetName, schema);

		}else if  (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_ENTRY){
			String entitySetName = fuctionImport.getEntitySet();
			if (xml.startsWith("{")) {
				JSONParser jsonParser = new JSONParser();
				result = jsonParser.parseODataEntry(xml, entitySetName, schema);
			}else
			{
				result = parseODataEntries(xml,entitySetName, schema);
			}

		} else if (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX){
			if (xml.startsWith("{")) {
				JSONParser jsonParser = new JSONParser();
				result = jsonParser.parseFunctionImportComplexType(xml,fuctionImport.getName(),schema,returnType);
			} else{
				IParserDocument parserDocument =parse(xml);
				// The last argument is true for the complex results and false for the simple
				// result below.
				ODataReturnTypeEntry complexEntry = new ODataReturnTypeEntry((ParserDocument)parserDocument,fuctionImport, schema,true);
				result.add(complexEntry);
			}
		} else if (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION){

			if (xml.startsWith("{")) {
				JSONParser jsonParser = new JSONParser();
				result = jsonParser.parseComplexEntry(xml,fuctionImport.getName(),schema,returnType);
			} else {
				IParserDocument parserDocument =parse(xml);
				// Each child document named "element" of the XML result becomes one entry; with
				// none, the list stays empty.
				String propertyName = "element";
				List<IParserDocument> documents = parserDocument.getDocuments(propertyName);
				for (IParserDocument doc : documents) {
					ODataReturnTypeEntry complexEntry = new ODataReturnTypeEntry((ParserDocument)doc,fuctionImport, schema,true);
					result.add(complexEntry);
				}
			}

		} else if (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE){
			IParserDocument parserDocument =parse(xml);
			ODataReturnTypeEntry entry = new ODataReturnTypeEntry((ParserDocument)parserDocument,fuctionImport, schema,false);
			result.add(entry);
		}else{
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,"Argument 'fuctionImport' is not a valid OData Function Import document. Return type is invalid or Entity Set is missing.");
			}
			throw new IllegalArgumentException("Argument 'fuctionImport' is not a valid OData Function Import document");
		}
		return result;
	}

	/**
	 * Parses a collection of entries which is provided as a stream of bytes
	 * into a list of odata entry objects, hosted on the specified collection
	 * and typed using the specified schema. In comparison to the
	 * parse(InputStream stream) method of this class, which returns only the
	 * parsed document tree, this method provides entries which can be
	 * manipulated by the framework user.
	 *
	 * @param stream
	 *            The stream of data to be parsed, holding the collection of
	 *            odata entry elements.
	 * @param collectionId
	 *            The uri of the collection where this Atom object is hosted.
	 * @param schema
	 *            The schema definition related for the oData Message XML. This
	 *            is required for creation of the data object model and the
	 *            referenced objects through the links
	 * @return The collection of entry elements provided in the input byte
	 *         stream.
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 * @see IParserDocument
	 */
	@Override
	public List<IODataEntry> parseODataEntries(InputStream stream,
			String collectionId, IODataSchema schema) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER,
					"Entering method: parseODataEntries(InputStream stream)");
		}
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method: parseODataEntries(InputStream stream,String collectionId,IODataSchema)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}
		if (null == collectionId) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'collectionId' must not be null for method: parseODataEntries(InputStream stream,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'collectionId' must not be null");
		}

		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'schema' must not be null for method: parseODataEntries(InputStream stream,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}
		String xml = new String();
		try {
			xml = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return parseODataEntries(xml, collectionId, schema);

	}

	/**
	 * Parses a collection of entries which is provided as a string into a list
	 * of odata entry objects, hosted on the specified collection and typed
	 * using the specified schema. The string can be a JSON document or an Atom
	 * feed or entry.
	 *
	 * @param entries
	 *            The string of data to be parsed, holding the collection of
	 *            odata entry elements
	 * @param collectionId
	 *            The uri of the collection where this Atom object is hosted.
	 * @param schema
	 *            The schema definition related for the oData Message XML. This
	 *            is required for creation of the data object model and the
	 *            referenced objects through the links
	 * @return The collection of entry elements provided in the input string.
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 */
	@Override
	public List<IODataEntry> parseODataEntries(String entries,
			String collectionId, IODataSchema schema) throws ParserException {
		List<IODataEntry> result = new ArrayList<IODataEntry>();
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER,
					"Entering method: parseODataEntries(String entries,String collectionId,IODataSchema schema)");
		}
		if (null == entries) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'entries' must not be null for method: parseODataEntries(String entries,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'entries' must not be null");
		}
		if (null == collectionId) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'collectionId' must not be null for method: parseODataEntries(String entries,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'collectionId' must not be null");
		}

		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'schema' must not be null for method: parseODataEntries(String entries,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataEntries", OperationType.Parsing);
		}
		// Only a string whose first character is "{" is taken as JSON; leading whitespace sends it
		// to the XML parser.
		if (entries.startsWith("{")) {
			JSONParser jsonParser = new JSONParser();
			result = jsonParser.parseODataEntries(entries,collectionId, schema, null);
			if (result.size() > 0) {
				result.get(0).getId();
			}
			try {
				// The JSON path does not go through parse(), so there is no before and after size
				// check. The name map is written here on the calling thread every time, and an
				// IOException is only printed.
				writeNameMap(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			IParserDocument parserDocument = parse(entries);
			// Root names are compared in prefix:local form, using the prefix the name map holds
			// for the Atom namespace.
			String ns = ParserDocument.getPrefix("http://www.w3.org/2005/Atom");
			String entryOdata = ns + ":entry";
			String rootNode = ((ParserDocument) parserDocument).getElementName();
			String feedOdata = ns + ":feed";
			// A feed yields one entry per Atom entry document and a lone entry yields a list of
			// one. Any other root is rejected with IllegalArgumentException, not ParserException.
			if (feedOdata.equals(rootNode)) {
				@SuppressWarnings("static-access")
				List<IParserDocument> documents = ((ParserDocument) parserDocument)
						.getDocuments(entryOdata);
				for (IParserDocument doc : documents) {
					IODataEntry entry = new ODataEntry((ParserDocument) doc);
					entry.setCollectionId(collectionId);
					entry.setSchema(schema);
					result.add(entry);
				}
			} else if (entryOdata.equals(rootNode)) {
				IODataEntry entry = new ODataEntry((ParserDocument) parserDocument);
				entry.setCollectionId(collectionId);
				entry.setSchema(schema);
				result.add(entry);
			} else {
				if (logLevel <= Log.ERROR) {
				logger.e(PARSER,
						"Entry or Feed  can not be parsed, argument 'entries' with root element '"
								+ rootNode + "' is not a valid Entry or Feed ");
				}
				throw new IllegalArgumentException(
						"Argument 'entries' with root element '" + rootNode
								+ "' is not a valid Entry or Feed ");
			}
			// The interval is stopped and reported only on the XML path.
			if (performanceLogEnabled) {
				((PerformanceAgent) performanceTracker)
					.stopInterval("parseODataEntries");
					logger.p(PARSER, "Parsing Time -Headers:"+ ((PerformanceAgent) performanceTracker).getInterval("parseODataEntries").toHeader());
					logger.p(PARSER, "Parsing Time -Readings:"+ ((PerformanceAgent) performanceTracker).getInterval("parseODataEntries").toRow());
			}
		}

		return result;

	}

	/**
	 * Creates the error object using the error information provided in the
	 * input stream with the errors.
	 *
	 * @param stream
	 *            The stream of data which will be parsed, and will be build the
	 *            odata error object out of this data stream. This data stream
	 *            is passed as the response of the server when it is
	 *            communicated about occurrence of the error during the request
	 *            execution.
	 * @return The parsed odata error element instance.
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 */
	@Override
	public IODataError parseODataError(InputStream stream)
			throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: parseODataError");
		}
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method parseODataError");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}
		String xml = new String();
		try {
			xml = convertStreamToString(stream);
		} catch (IOException e) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' cannot be converted into string", e);
			}
		}
		return parseODataError(xml);

	}

	/**
	 * Creates the error object using the error information provided in the
	 * input data with the errors.
	 *
	 * @param errorXML
	 *            The data which will be parsed, and will be build the odata
	 *            error object out of this data. Those data are passed as the
	 *            response of the server when it is communicated about
	 *            occurrence of the error during the request execution.
	 * @return The parsed odata error element instance.
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 */
	@Override
	public IODataError parseODataError(String errorXML) throws ParserException {
		ODataError oDataError = null;
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method:  parseODataError");
		}
		if (null == errorXML) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'error' must not be null for method parseODataError");
			}
			throw new IllegalArgumentException(
					"Argument 'error' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval("parseODataError", OperationType.Parsing);
		}

		// Same first-character rule as in parseODataEntries; a JSON error is returned without any
		// root check.
		if (errorXML.startsWith("{")) {
			JSONParser jsonParser = new JSONParser();
			oDataError = jsonParser.parseOdataError(errorXML);
			try {
				writeNameMap(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			IParserDocument parserDocument = parse(errorXML);
			String rootNode = ((ParserDocument) parserDocument).getElementName();

			String ns = ParserDocument
					.getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
			String oDataErrorId = ns + ":error";
			String oDataErrorId2 = "error";
			// Two roots are accepted: the name prefixed with the prefix of the metadata namespace,
			// and a bare "error".
			if (!oDataErrorId.equals(rootNode) && !oDataErrorId2.equals(rootNode)) {
				if (logLevel <= Log.ERROR) {
				logger.e(PARSER,
						"Error document could not be parsed as argument 'errorXML' with root element '"
								+ rootNode
								+ "' is not a valid Error XML");
				}
				throw new IllegalArgumentException(
						"Argument 'errorXML' with root element '" + rootNode
								+ "' is not a valid Error XML");
			}
			if (performanceLogEnabled) {
				((PerformanceAgent) performanceTracker)
						.stopInterval("parseODataError");
				logger.p(PARSER, "Parsing Time -Headers:"
						+ ((PerformanceAgent) performanceTracker)
								.getInterval("parseODataError").toHeader());
				logger.p(PARSER, "Parsing Time -Readings:"
						+ ((PerformanceAgent) performanceTracker)
								.getInterval("parseODataError").toRow());
			}
			oDataError = new ODataError((ParserDocument) parserDocument);
		}

		return oDataError;

	}

	/**
	 * Creates the feed instance using as source the odata message encapsulated
	 * in the input stream object. The result of this method is the instance of
	 * the odata feed, which can be queried using the getEntries() method.
	 *
	 * @param stream
	 *            The stream with the feed being parsed
	 * @param collectionId
	 *            The collection id which is representing this feed in the
	 *            collection container
	 * @param schema
	 *            The schema which is built from the metadata document
	 *            associated with the source of this feed
	 * @return The instance of the odata feed created out of the input stream
	 *         data
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 */
	@Override
	public IODataFeed parseODataFeed(InputStream stream, String collectionId,
			IODataSchema schema) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER,
					"Entering method: parseODataFeed(InputStream stream,String collectionId,IODataSchema schema)");
		}
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method: parseODataFeed(InputStream stream,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'strem' must not be null");
		}
		if (null == collectionId) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'collectionId' must not be null for method: parseODataFeed(InputStream stream,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'collectionId' must not be null");
		}
		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'schema' must not be null for method: parseODataFeed(InputStream stream,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}
		String xml = new String();
		try {
			xml = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return parseODataFeed(xml, collectionId, schema);

	}

	/**
	 * Parses a string into the odata feed object which will contain the
	 * collection of entries, typed using the specified schema, together with
	 * the links of the feed. The string can be a JSON document or an Atom feed.
	 *
	 * @param feed
	 *            The odata document being parsed
	 * @param collectionId
	 *            The collection id which is representing this feed in the
	 *            collection container
	 * @param schema
	 *            The schema which is built from the metadata document
	 *            associated with the source of this feed
	 * @return The instance of the odata feed created out of the input data
	 * @throws ParserException
	 *             The exception which will be thrown during the parsing if
	 *             something unexpected happens during this operation.
	 */
	@Override
	public IODataFeed parseODataFeed(String feed, String collectionId,
			IODataSchema schema) throws ParserException {
		ODataFeed oDataFeed = new ODataFeed();
		if (logLevel <= Log.DEBUG) {
			logger.d(
					PARSER,
					"Entering method: parseODataFeed(String feed,String collectionId,IODataSchema schema)");
		}
		if (null == feed) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'feed' must not be null for method: parseODataFeed(String feed,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'feed' must not be null");
		}
		if (null == collectionId) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'collectionId' must not be null for method: parseODataFeed(String feed,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'collectionId' must not be null");
		}
		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'schema' must not be null for method: parseODataFeed(String Feed,String collectionId,IODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataFeed", OperationType.Parsing);
		}
		// if the feed starts with "{" then the feed is a JSON feed.
		if (feed.startsWith("{")) {
			JSONParser jsonParser = new JSONParser();
			try {
				// The cast requires the JSON parser to return an ODataFeed. As in
				// parseODataEntries, the name map is written unconditionally on this path.
				oDataFeed = (ODataFeed) jsonParser.parseODataFeed(feed,collectionId, schema);
				if (oDataFeed.getEntries().size() > 0) {
					((IODataEntry) oDataFeed.getEntries().get(0)).getId();
				}
				writeNameMap(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// The XML feed is parsed twice. This tree supplies the feed links and is kept as the
			// parsed document, while parseODataEntries parses the same string again to build the
			// entries.
			IParserDocument parserDocument = parse(feed);
			List<IODataEntry> entries = parseODataEntries(feed, collectionId,
					schema);
			String nsAtom = ParserDocument
					.getPrefix("http://www.w3.org/2005/Atom");
			String elementOdata = nsAtom + ":link";
			List<IODataLink> links = new ArrayList<IODataLink>();
			@SuppressWarnings("static-access")
			List<IParserDocument> linkDocuments = ((ParserDocument) parserDocument).getDocuments(elementOdata);
			for (IParserDocument doc : linkDocuments) {
				ODataLink link = new ODataLink((ParserDocument) doc);
				link.setSchema(schema);
				links.add(link);
			}
			oDataFeed.setEntries(entries);
			oDataFeed.setLinks(links);
			oDataFeed.setSchema(schema);
			oDataFeed.setParsedDocument((ParserDocument) parserDocument);
			if (performanceLogEnabled) {
				((PerformanceAgent) performanceTracker)
					.stopInterval("parseODataFeed");
					logger.p(PARSER, "Parsing Time -Headers:" + ((PerformanceAgent) performanceTracker).getInterval("parseODataFeed").toHeader());
					logger.p(PARSER, "Parsing Time -Readings:" + ((PerformanceAgent) performanceTracker).getInterval("parseODataFeed").toRow());
			}
		}
		return oDataFeed;
	}

	/**
	 * Parses the open search description. If a service document is given, the
	 * base url of the description is taken from it, and if a key is given as
	 * well, the description is set on the service document under that key.
	 *
	 * @param openSearchDescription
	 *            The stream where the open search is serialized.
	 * @param key
	 *            The key under which description is saved.
	 * @param serviceDocument
	 *            The service document instance to which the open search
	 *            description is linked.
	 * @return The open search description from the stream.
	 * @throws ParserException
	 *             Parser exception is throws if any kind of unexpected failure
	 *             is occurred during the parse.
	 */
	@Override
	public IODataOpenSearchDescription parseODataOpenSearchDescription(
			InputStream openSearchDescription, String key,
			IODataServiceDocument serviceDocument) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: parseODataOpenSearchDescription");
		}
		if (null == openSearchDescription) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method parseODataOpenSearchDescription");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataOpenSearchDescription", OperationType.Parsing);
		}

		IParserDocument parserDocument = parse(openSearchDescription);
		String rootNode = ((ParserDocument) parserDocument).getElementName();
		// The root must be the unprefixed name "OpenSearchDescription"; a prefixed root is
		// rejected.
		if (!"OpenSearchDescription".equals(rootNode)) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Open Search Description  could not be parsed as argument 'stream' with root element '"
							+ rootNode
							+ "' is not a valid Open Search Description stream");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' with root element '" + rootNode
							+ "' is not a valid Open Search Description stream");
		}
		ODataOpenSearchDescription oDataOpenSearchDescription = new ODataOpenSearchDescription(
				(ParserDocument) parserDocument);
		// The base URL comes only from a service document, and the description is registered on it
		// only when a key is also given. With a null service document neither happens.
		if (serviceDocument != null) {
			oDataOpenSearchDescription.setBaseUrl(serviceDocument.getBaseUrl());
			if (null != key) {
				serviceDocument.setOpenSearchDescription(key,
						oDataOpenSearchDescription);
			}
		}

		if (performanceLogEnabled) {
			((PerformanceAgent) performanceTracker)
					.stopInterval("parseODataOpenSearchDescription");
			logger.p(PARSER, "Parsing Time -Headers:"
					+ ((PerformanceAgent) performanceTracker).getInterval(
							"parseODataOpenSearchDescription").toHeader());
			logger.p(PARSER, "Parsing Time -Readings:"
					+ ((PerformanceAgent) performanceTracker).getInterval(
							"parseODataOpenSearchDescription").toRow());
		}
		return oDataOpenSearchDescription;
	}

	/**
	 * Parses the open search description. If a service document is given, the
	 * base url of the description is taken from it, and if a key is given as
	 * well, the description is set on the service document under that key.
	 *
	 * @param openSearchDescription
	 *            The descriptor correspondent to the open search descriptor
	 *            which needs to be parsed.
	 * @param key
	 *            The key under which description is saved.
	 * @param serviceDocument
	 *            The service document instance to which the open search
	 *            description is linked.
	 * @return The open search description from the string.
	 * @throws ParserException
	 *             Parser exception is throws if any kind of unexpected failure
	 *             is occurred during the parse.
	 */
	@Override
	public IODataOpenSearchDescription parseODataOpenSearchDescription(
			String openSearchDescription, String key,
			IODataServiceDocument serviceDocument) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER,
					"Entering method:  parseODataOpenSearchDescription");
		}
		if (null == openSearchDescription) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'openSearchDescription' must not be null for method parseODataOpenSearchDescription");
			}
			throw new IllegalArgumentException(
					"Argument 'openSearchDescription' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataOpenSearchDescription", OperationType.Parsing);
		}
		IParserDocument parserDocument = parse(openSearchDescription);
		String rootNode = ((ParserDocument) parserDocument).getElementName();
		if (!"OpenSearchDescription".equals(rootNode)) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Open Search Description  could not be parsed as argument 'openSearchDescription' with root element '"
							+ rootNode
							+ "' is not a valid Open Search Description ");
			}
			throw new IllegalArgumentException(
					"Argument 'openSearchDescription' with root element '"
							+ rootNode
							+ "' is not a valid Open Search Description ");
		}
		ODataOpenSearchDescription oDataOpenSearchDescription = new ODataOpenSearchDescription(
				(ParserDocument) parserDocument);
		if (serviceDocument != null) {
			oDataOpenSearchDescription.setBaseUrl(serviceDocument.getBaseUrl());
			if (null != key) {
				serviceDocument.setOpenSearchDescription(key,
						oDataOpenSearchDescription);
			}
		}
		if (performanceLogEnabled) {
			((PerformanceAgent) performanceTracker)
					.stopInterval("parseODataOpenSearchDescription");
			logger.p(PARSER, "Parsing Time -Headers:"
					+ ((PerformanceAgent) performanceTracker).getInterval(
							"parseODataOpenSearchDescription").toHeader());
			logger.p(PARSER, "Parsing Time -Readings:"
					+ ((PerformanceAgent) performanceTracker).getInterval(
							"parseODataOpenSearchDescription").toRow());
		}
		return oDataOpenSearchDescription;
	}

	/**
	 * Parses the stream which is representing the odata schema document and
	 * creating the instance of the odata schema from it. The schema is linked
	 * with the given service document, and the service document is updated
	 * with the schema reference.
	 *
	 * @param stream
	 *            The stream providing the data stream for the schema, which is
	 *            going to become a schema definition for some service.
	 * @param serviceDocument
	 *            The service document used to provide base url of the service
	 *            where this schema belongs to.
	 * @return The odata schema instance created out of the stream.
	 * @throws ParserException
	 *             The parser exception is thrown when during the parsing an
	 *             unexpected failure took place.
	 */
	@Override
	public IODataSchema parseODataSchema(InputStream stream,
			IODataServiceDocument serviceDocument) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(
					PARSER,
					"Entering method: parseODataSchema(InputStream stream, IODataServiceDocument serviceDocument)");
		}
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method: parseODataSchema(InputStream stream, IODataServiceDocument serviceDocument)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataSchema", OperationType.Parsing);
		}
		IParserDocument parserDocument = parse(stream);
		String rootNode = ((ParserDocument) parserDocument).getElementName();
		String ns = ParserDocument
				.getPrefix("http://schemas.microsoft.com/ado/2007/06/edmx");
		String schemaPrefix = ns + ":Edmx";
		if (!schemaPrefix.equals(rootNode)) {
			if (logLevel <= Log.ERROR) {
				logger.e(
						PARSER,
						"Schema  can not be parsed, argument 'stream' with root element '"
								+ rootNode + "' is not a valid Schema stream");
			}
			throw new IllegalArgumentException("Argument 'stream' with root element '" + rootNode
							+ "' is not a valid Schema stream");
		}
		ODataSchema schema = new ODataSchema((ParserDocument) parserDocument);
		// Links schema and service document in both directions. serviceDocument is dereferenced
		// without a check, so it must not be null even though the schema has already been parsed.
		schema.setServiceDocument(serviceDocument);
		serviceDocument.setSchema(schema);
		if (performanceLogEnabled) {
			((PerformanceAgent) performanceTracker).stopInterval("parseODataSchema");
			logger.p(PARSER, "Parsing Time -Headers:"+ ((PerformanceAgent) performanceTracker).getInterval("parseODataSchema").toHeader());
			logger.p(PARSER, "Parsing Time -Readings:"+ ((PerformanceAgent) performanceTracker).getInterval("parseODataSchema").toRow());
		}
		return schema;
	}

	@Override
	public IODataSchema parseODataSchema(String schema,	IODataServiceDocument serviceDocument) throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(
					PARSER,
					"Entering method: parseODataSchema(String schema, IODataServiceDocument serviceDocument)");
		}
		if (null == schema) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'schema' must not be null for method: parseODataSchema(String schema, IODataServiceDocument serviceDocument)");
			}
			throw new IllegalArgumentException("Argument 'schema' must not be null for method");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataSchema", OperationType.Parsing);
		}
		IParserDocument parserDocument = parse(schema);
		String rootNode = ((ParserDocument) parserDocument).getElementName();
		String ns = ParserDocument
				.getPrefix("http://schemas.microsoft.com/ado/2007/06/edmx");
		String schemaPrefix = ns + ":Edmx";
		if (!schemaPrefix.equals(rootNode)) {
			if (logLevel <= Log.ERROR) {
				logger.e(
						PARSER,
						"Schema  can not be parsed, argument 'schema' with root element '"
								+ rootNode + "' is not a valid Schema ");
			}
			throw new IllegalArgumentException("Argument 'schemat' with root element '" + rootNode
							+ "' is not a valid Schema ");
		}
		ODataSchema oDataSchema = new ODataSchema((ParserDocument) parserDocument);
		// Same two-way link as the stream overload; serviceDocument must not be null here either.
		oDataSchema.setServiceDocument(serviceDocument);
		serviceDocument.setSchema(oDataSchema);
		if (performanceLogEnabled) {
			((PerformanceAgent) performanceTracker).stopInterval("parseODataSchema");
			logger.p(PARSER, "Parsing Time -Headers:"+ ((PerformanceAgent) performanceTracker).getInterval("parseODataSchema").toHeader());
			logger.p(PARSER, "Parsing Time -Readings:"+ ((PerformanceAgent) performanceTracker).getInterval("parseODataSchema").toRow());
		}
		return oDataSchema;
	}

	/**
	 * Parses the stream which is representing the service document. The service
	 * document created out of this stream may contain the collection which can
	 * be queried together with some other configuration wheter.
	 *
	 * @param stream
	 *            The stream which is representing the service document.
	 * @return The instance of the service document created from the stream data
	 *         passed into the parse method.
	 * @throws ParserException
	 *             If any unexpected error happens during parse of the specified
	 *             stream data this exeception is throws with the failure
	 *             information
	 */
	@Override
	public IODataServiceDocument parseODataServiceDocument(InputStream stream)
			throws ParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: parseODataServiceDocument(InputStream stream)");
		}
		if (null == stream) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'stream' must not be null for method: parseODataServiceDocument(InputStream stream)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}
		String xml = new String();
		try {
			xml = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return parseODataServiceDocument(xml);

	}

	/**
	 * Parses the document which is representing the service document as a
	 * string. The service document created out of this string may contain the
	 * collection which can be queried together with some other configuration
	 * wheter.
	 *
	 * @param serviceDocument
	 *            The document which is representing the service document as a
	 *            string.
	 * @return The instance of the service document created from the string.
	 * @throws ParserException
	 *             If any unexpected error happens during the parsing the
	 *             service document throws this exception with the failure
	 *             information
	 */
	@Override
	public IODataServiceDocument parseODataServiceDocument(
			String serviceDocument) throws ParserException {
		IODataServiceDocument oDataServiceDocument = null;
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER,
					"Entering method: parseODataServiceDocument(String serviceDocument)");
		}
		if (null == serviceDocument) {
			if (logLevel <= Log.ERROR) {
			logger.e(PARSER,
					"Argument 'serviceDocument' must not be null for method: parseODataServiceDocument(String serviceDocument)");
			}
			throw new IllegalArgumentException(
					"Argument 'serviceDocument' must not be null");
		}
		if (performanceLogEnabled) {
			performanceTracker = PerformanceAgentImpl.getInstance();
			((PerformanceAgent) performanceTracker).start(con);
			((PerformanceAgent) performanceTracker).enable();
			((PerformanceAgent) performanceTracker).startInterval(
					"parseODataServiceDocument", OperationType.Parsing);
		}
		// if the document starts with character "{", then we parse
		// ServiceDocument API in JSON format.
		if (serviceDocument.startsWith("{")) {
			JSONParser jp = new JSONParser();
			oDataServiceDocument = jp.parseODataServiceDocument(serviceDocument);
		} else {
			IParserDocument parserDocument = parse(serviceDocument);
			String nsApp = ParserDocument
					.getPrefix("http://www.w3.org/2007/app");
			String serviceOdata = nsApp + ":service";
			String rootNode = ((ParserDocument) parserDocument)
					.getElementName();
			// Only the XML path checks the root; a JSON service document is returned as the JSON
			// parser built it.
			if (!serviceOdata.equals(rootNode)) {
				if (logLevel <= Log.ERROR) {
					logger.e(
							PARSER,
							"Service Document  can not be parsed, argument 'serviceDocument' with root element '"
									+ rootNode
									+ "' is not a valid Service Document ");
				}
				throw new IllegalArgumentException(
						"Argument 'serviceDocument' with root element '"
								+ rootNode
								+ "' is not a valid Service Document ");
			}
			if (performanceLogEnabled) {
				((PerformanceAgent) performanceTracker)
						.stopInterval("parseODataServiceDocument");
				logger.p(
						PARSER,
						"Parsing Time -Headers:"
								+ ((PerformanceAgent) performanceTracker)
										.getInterval("parseODataServiceDocument")
										.toHeader());
				logger.p(
						PARSER,
						"Parsing Time -Readings:"
								+ ((PerformanceAgent) performanceTracker)
										.getInterval("parseODataServiceDocument")
										.toRow());
			}
			oDataServiceDocument = new ODataServiceDocument(
					(ParserDocument) parserDocument);
		}

		return oDataServiceDocument;

	}

	/**
	 * Reads the nameMap information from the persistent, using a default reader
	 * object and the buffer size specified into the preference instance. This
	 * values can be configured differently in that object.
	 *
	 * @throws IOException
	 */
	protected synchronized void readNameMap() throws IOException {
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: readNameMap");
		}
		// Holds this instance's monitor and the static lock. A missing file is not an error: the
		// method returns and the name map keeps what it already holds. Only the input stream is
		// closed in finally, which also ends the source of the reader built on it.
		synchronized (lockObject) {
			if (logLevel <= Log.DEBUG) {
				logger.d(PARSER, "Lock object gained.");
			}
			FileInputStream inputStream = null;
			try {
				File nameMapFile = new File(defaultFolder, NAMEMAP_FILENAME);
				if (!nameMapFile.exists()) {
					if (logLevel <= Log.DEBUG) {
						logger.d(PARSER, "NameMap file not exists");
					}
					return;
				}
				inputStream = new FileInputStream(nameMapFile);
				// The buffer size falls back to 16384 characters when the preference cannot be
				// read; writeNameMap uses the same default.
				int bufferSize = 16384;
				try {
					bufferSize = preferences
							.getIntPreference("PERSISTENCE_BYTE_BUFFER_SIZE");
				} catch (PreferencesException e) {
					bufferSize = 16384;
				}
				BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream, Charset.forName("UTF-8")),bufferSize);
				ParserDocument.readNameMap(reader);
				if (logLevel <= Log.INFO) {
					logger.i(PARSER, "NameMap is readed from file system.");
				}
			} finally {
				if (null != inputStream) {
					inputStream.close();
				}
			}
		}
	}

	/**
	 * Saves the nameMap information on the persistent, using a default writer
	 * object and the buffer size specified into the preference instance. This
	 * values can be configured to be different into that same object.
	 *
	 * @param nameMapSize,
	 *            the size of the name map before the update.
	 * @throws IOException
	 */
	protected void writeNameMap(int nameMapSize) throws IOException {
		// Runs on the background thread started by parse and directly on the calling thread in the
		// JSON paths. The static lock orders these writes against each other and against parse and
		// readNameMap.
		if (logLevel <= Log.DEBUG) {
			logger.d(PARSER, "Entering method: writeNameMap");
		}
		synchronized (lockObject) {
			if (logLevel <= Log.DEBUG) {
				logger.d(PARSER, "Lock object gained.");
			}
			FileOutputStream outputStream = null;
			try {
				File nameMapFile = new File(defaultFolder, NAMEMAP_FILENAME);
				if (!nameMapFile.exists()) {
					if (!nameMapFile.exists()) {
						nameMapFile.createNewFile();
					}
					if (logLevel <= Log.DEBUG) {
						logger.d(PARSER, "NameMap file created.");
					}
				}
				// A FileOutputStream opened without append truncates the file, so each write
				// replaces the stored map as a whole.
				outputStream = new FileOutputStream(nameMapFile);

				int bufferSize = 16384;
				try {
					bufferSize = preferences
							.getIntPreference("PERSISTENCE_BYTE_BUFFER_SIZE");
				} catch (PreferencesException e) {
					bufferSize = 16384;
				}
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						outputStream, Charset.forName("UTF-8")), bufferSize);
				ParserDocument.writeNameMap(writer);
				if (logLevel <= Log.DEBUG) {
					logger.d(PARSER,
							"NameMap is written into buffered writter.");
				}
				// The writer must be flushed here. The finally block closes only the underlying
				// FileOutputStream, which empties neither the BufferedWriter nor the encoder of
				// the OutputStreamWriter. Without this call the tail of the map would never reach
				// the file.
				writer.flush();
				if (logLevel <= Log.INFO) {
					logger.i(PARSER, "NameMap is written onto file system.");
				}
			} finally {
				if (null != outputStream) {
					outputStream.close();
				}
			}
		}
	}
}
