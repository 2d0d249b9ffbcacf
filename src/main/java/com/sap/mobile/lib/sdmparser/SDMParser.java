package com.sap.mobile.lib.sdmparser;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;
import com.sap.mobile.lib.supportability.ISDMLogger;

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
import unnamed.OperationType;
import unnamed.PerformanceAgent;
import unnamed.PerformanceAgentImpl;

/**
 * @Deprecated 
 * Utility class - parser of OData xml documents.
 */
@Deprecated
public class SDMParser implements ISDMParser {
	private static final String SDMPARSER = "SDMParser";
	protected static final String NAMEMAP_FILENAME = "nameMap";
	
	/**
	 * This static lock is shared by every instance, because the name map lives statically in
	 * SDMParserDocument.
	 */
	static Object lockObject = new Object();

	protected ISDMPreferences preferences;

	protected ISDMLogger logger;

	protected File defaultFolder;

	protected SAXParser parser;

	protected int logLevel = 0;
	
	private boolean performanceLogEnabled = false;
	private Context con = null;

	/**
	 * Event agent object used for performance tracking
	 */
	Object pa = null;


	/**
	 * Triggers performance logging and stores the context
	 * @param performanceLogging
	 * @param context
	 */
	@Override
	public void enableParserPerformanceLog (boolean performanceLogging,Context context ){ 
		// Performance logging is switched on whatever flag is passed. The context is kept for
		// starting the agent at each parse.
		performanceLogEnabled=true;
		con=context;
		
	}

	
	/**
	 * Constructor. Requires a valid instance of
	 * {@link com.sap.mobile.lib.sdmconfiguration.ISDMPreferences
	 * ISDMPreferences} and {@link com.sap.mobile.lib.supportability.ISDMLogger
	 * ISDMLogger}. The name map folder is taken from the preference with the
	 * key "SDM_PARSER_FOLDER_PATH".
	 * Also, the following preferences listener is registered: Change of the key
	 * "SDM_LOG_LEVEL".
	 * 
	 * @param preferences
	 *            - valid instance of
	 *            {@link com.sap.mobile.lib.sdmconfiguration.ISDMPreferences
	 *            ISDMPreferences}
	 * @param logger
	 *            - Your logger, valid instance of
	 *            {@link com.sap.mobile.lib.supportability.ISDMLogger
	 *            ISDMLogger}
	 * @throws SDMParserException
	 */
	public SDMParser(ISDMPreferences preferences, ISDMLogger logger)
			throws SDMParserException {

		try {
			// init runs before the argument checks and its exception is caught here. If it fails,
			// parser stays null and later calls to parseXML will fail.
			init();
		} catch (SDMParserException e) {
		}

		if (logger == null) {
			throw new IllegalArgumentException(
					"Argument 'logger' must not be null");
		}

		if (preferences == null) {
			throw new IllegalArgumentException(
					"Argument 'preferences' must not be null");
		}

		this.preferences = preferences;

		this.logger = logger;
		
		// The folder path starts empty, so if the preference cannot be read the folder resolves
		// relative to the process working directory.
		String defaultFolderPath = "";
		try {
			defaultFolderPath = preferences
					.getStringPreference("SDM_PARSER_FOLDER_PATH");
		} catch (SDMPreferencesException e2) {
			logger.wtf(SDMPARSER, "Preference error!");

		}
		
		try {
			logLevel = preferences
					.getIntPreference("SDM_LOG_LEVEL");
		} catch (SDMPreferencesException e2) {
			logger.wtf(SDMPARSER, "Preference error!");

		}

		// Only Integer values for SDM_LOG_LEVEL update logLevel; anything else is ignored.
		preferences.registerPreferenceChangeListener("SDM_LOG_LEVEL",
				new ISDMPreferenceChangeListener() {

					@Override
					public void onPreferenceChanged(String key, Object value) {						
						if ("SDM_LOG_LEVEL".equals(key)
								&& value instanceof Integer) {
							logLevel = (Integer)value;
						} 
					}
				});		

		// The log level compares against android.util.Log priorities. A lower value logs more; for
		// example, DEBUG (3) enables both debug and error output.
		if (logLevel <= Log.DEBUG) {
			this.logger
					.d(SDMPARSER,
							"Processing constructor: SDMParser(ISDMPreferences preferences,ISDMLogger logger).");
		}

		defaultFolder = new File(defaultFolderPath);
		if (!defaultFolder.exists()) {
			try {
				if (logLevel <= Log.DEBUG) {
					this.logger
							.d(SDMPARSER,
									"NameMap folder not exists; needs to be created.");
				}
				// mkdirs returning false means the folder was not created, and it did not exist
				// before this point either.
				if (!defaultFolder.mkdirs()) {
					if (logLevel <= Log.ERROR) {
						this.logger.e(SDMPARSER,
								"NameMap folder could not be created.");
					}
					throw new SDMParserException(
							254010,
							"Folder for SDMPersistence could not be created");
				}

			} catch (Exception e) {
				if (logLevel <= Log.ERROR) {
					this.logger.e(SDMPARSER,
							"NameMap folder could not be created.", e);
				}
				throw new SDMParserException(
						254010,
						"Folder for SDMPersistence could not be created", e);
			}
		}

		try {
			// The name map is loaded only after defaultFolder has been set, because readNameMap
			// resolves the file inside it.
			readNameMap();
		} catch (IOException e) {
			if (logLevel <= Log.ERROR) {
				this.logger.e(SDMPARSER, "NameMap could not be readed.", e);
			}
			// Code 254011 is reported when the existing name map file cannot be read.
			throw new SDMParserException(
					254011,
					"SDMParser initialization failed, invalid source folder");

		}

	}
	
	/**
	 * Each link becomes a title key whose value is a deferred object holding the link's href under
	 * the URI tag. For example, title "Items" maps to a deferred object containing the uri.
	 */
	private void buildLinks(final Map<Object, Object> d, final ISDMODataEntry entry)
	{
		for (ISDMODataLink link : entry.getLinks())
		{
			Map<Object, Object> typeUri = new HashMap<Object, Object>();
			typeUri.put(JSONParser.JSON_TAG_URI, link.getHref());
			
			Map<Object, Object> typeDeferred = new HashMap<Object, Object>();
			typeDeferred.put(JSONParser.JSON_TAG_DEFERRED, typeUri);
			
			d.put(link.getTitle(), typeDeferred);
		}
	}
	
	/**
	 * Complex properties become nested maps whose metadata type is the property's own name. Simple
	 * properties map their name straight to their value.
	 */
	private void buildProperties(final Map<Object, Object> d, final ISDMODataEntry entry)
	{
		for (ISDMODataProperty prop : entry.getPropertiesData()) 
		{
			if (prop.isComplex())
			{
				List<ISDMODataProperty> props = prop.getChildPropertiesData();
				Map<Object, Object> complexDataMap = new HashMap<Object, Object>();
				Map<Object, Object> complexDataMetadata = new HashMap<Object, Object>();
				// with complex data name of property fits the type in metadata
				complexDataMetadata.put(JSONParser.JSON_TAG_TYPE, prop.getName());
				complexDataMap.put(JSONParser.JSON_TAG_METADATA, complexDataMetadata);
				
				for (ISDMODataProperty p : props)
				{
					// Only one level of child properties is copied. Grandchildren are not
					// expanded.
					complexDataMap.put(p.getName(), p.getValue());
				}
				
				d.put(prop.getName(), complexDataMap);
			}
			else
			{
				d.put(prop.getName(), prop.getValue());
			}
		}
		
	}

	private static String convertStreamToString(InputStream is) throws IOException
	{
		StringBuilder out = new StringBuilder();
		// Input is decoded as UTF-8 whatever the XML declaration says. Every line ends up
		// terminated by "\n", so a trailing newline is added even when the source had none.
		final BoundedBufferedReader in = new BoundedBufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		String line = null;
		// Line terminators are normalised, so CRLF input becomes LF. This matters only inside text
		// content.
		while ((line = in.readLine()) != null)
			out.append(line).append("\n");
		
	    // The reader is closed only when the loop finishes; an exception from readLine propagates
	    // without reaching this line.
	    in.close();
		return out.toString();
	}

	/**
	 * Provides the String holding the XML data for the given
	 * {@link com.sap.mobile.lib.sdmparser.ISDMParserDocument ISDMParserDocument}.
	 * 
	 * @param document
	 *            - valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMParserDocument
	 *            ISDMParserDocument} to transform to the XML format.
	 * @return String holding the XML data for the given
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMParserDocument
	 *         ISDMParserDocument}
	 */
	@Override
	public String buildSDMODataDocumentXML(ISDMParserDocument document) {
		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: buildSDMODataDocumentXML");
		}
		// A null document is rejected before delegating to its own serializer.
		if (document == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER, "Argument 'document' must not be null"
						+ " for method  buildSDMODataDocumentXML");
			}
			throw new IllegalArgumentException(
					"Argument 'document' must not be null");
		}
		return document.toXMLString();
	}
	
	@Override
	public String buildSDMODataEntryJson(final ISDMODataEntry entry,
			String collectionId, final ISDMODataSchema schema)
	{
		// Schema and collection id must be set before materialize, which presumably resolves
		// values against them. The cast means only SDMODataEntry instances are accepted.
		entry.setSchema(schema);
		entry.setCollectionId(collectionId);
		
		((SDMODataEntry)entry).materialize();

		Map<Object, Object> metadata = new HashMap<Object, Object>();
		
		// A LinkedHashMap keeps the metadata key first, then properties, then links, in insertion
		// order. A link whose title equals a property name overwrites that property.
		Map<Object, Object> d = new LinkedHashMap<Object, Object>();
		d.put(JSONParser.JSON_TAG_METADATA, metadata);
		
		buildProperties(d, entry);
		
		buildLinks(d, entry);
		
		// The result has the shape {"d": {...}}, with the entry object under the JSON_TAG_D key.
		Map<Object, Object> rd = new HashMap<Object, Object>();
		rd.put(JSONParser.JSON_TAG_D, d);
		
		JsonHelper js = new JsonHelper();
		return js.toJson(rd);
	}

	/**
	 * Provides the String holding the XML data for the given
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMODataEntry}.
	 * 
	 * @param entry
	 *            - ODataEntry, valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry
	 *            ISDMODataEntry} to transform to the XML format.
	 * @return entriesXML - XMl entry, String holding the XML data for the given
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry
	 *         ISDMODataEntry}
	 */
	@Override
	public String buildSDMODataEntryXML(final ISDMODataEntry entry) {
		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: buildSDMODataEntryXML");
		}
		// The log text names 'document' while the exception names 'entry'; both refer to this
		// parameter.
		if (entry == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER, "Argument 'document' must not be null"
						+ " for method buildSDMODataEntryXML");
			}
			throw new IllegalArgumentException(
					"Argument 'entry' must not be null");
		}
		return entry.toXMLString();

	}

	/**
	 * Method initializing everything necessary.
	 * 
	 * @throws SDMParserException
	 */
	void init() throws SDMParserException {
		// A fresh factory is configured on each init. Namespace awareness is needed because root
		// element checks compare prefixed names resolved through SDMParserDocument.getPrefix.
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		// do not resolve external entities
		try {
			// Turning off external general and parameter entities keeps the parser from fetching
			// or inlining content referenced by a DOCTYPE.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser implementation
		}

		try {
			parser = factory.newSAXParser();
		} catch (Exception e) {
			// Code 254009 marks a failure to create the SAX parser.
			throw new SDMParserException(254009,
					"Parser initialization failed", e);
		}
	}

	/**
	 * Parses the given document
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataFunctionImport
	 * ISDMODataFunctionImport} and constructs a list of
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMODataEntry}
	 * objects representing result of function import execution.
	 * 
	 * @param stream
	 *            - Result XML, valid InputStream holding the result of function
	 *            import execution.
	 * @param functionImport
	 *            - valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataFunctionImport
	 *            ISDMODataFunctionImport}
	 * @param schema
	 *            - Schema, valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataSchema
	 *            ISDMODataSchema} which declares the Function Import specified
	 *            as <code>functionImport</code> parameter.
	 * @return result - list of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry
	 *         ISDMODataEntry} objects representing result of function import
	 *         execution.
	 * @throws SDMParserException
	 */
	@Override
	public List<ISDMODataEntry> parseFunctionImportResultXML(
			final InputStream stream,
			final ISDMODataFunctionImport functionImport,
			final ISDMODataSchema schema) throws SDMParserException {

		if (stream == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'stream' must not be null"
								+ " for method parseFunctionImportResultXML");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		if (functionImport == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'functionImport' must not be null"
								+ " for method parseFunctionImportResultXML");
			}
			throw new IllegalArgumentException(
					"Argument 'functionImport' must not be null");
		}

		if (schema == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'schema' must not be null for method parseFunctionImportResultXML");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}

		// If reading fails, the stack trace is printed and the empty string is parsed, which fails
		// later in parseXML rather than here.
		String xmlString = new String();
		try {
			xmlString = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parseFunctionImportResultXML(xmlString, functionImport, schema);
	}

	/**
	 * Parses the given document
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataFunctionImport
	 * ISDMODataFunctionImport} and constructs a list of
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMODataEntry}
	 * objects representing result of function import execution.
	 * 
	 * @param functionimportResultXML
	 *            - Result XML, String holding the result of function import
	 *            execution.
	 * @param functionImport
	 *            - valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataFunctionImport
	 *            ISDMODataFunctionImport}
	 * @param schema
	 *            - Schema, valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataSchema
	 *            ISDMODataSchema} which declares the Function Import specified
	 *            as <code>functionImport</code> parameter.
	 * @return result - list of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry
	 *         ISDMODataEntry} objects representing result of function import
	 *         execution.
	 * @throws SDMParserException
	 */
	@Override
	public List<ISDMODataEntry> parseFunctionImportResultXML(
			final String functionimportResultXML,
			final ISDMODataFunctionImport functionImport,
			final ISDMODataSchema schema) throws SDMParserException {

		if (functionimportResultXML == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'xml' must not be null"
								+ " for method parseFunctionImportResultXML");
			}
			throw new IllegalArgumentException(
					"Argument 'xml' must not be null");
		}

		if (functionImport == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'functionImport' must not be null"
								+ " for method parseFunctionImportResultXML");
			}
			throw new IllegalArgumentException(
					"Argument 'functionImport' must not be null");
		}

		if (schema == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'schema' must not be null for method parseFunctionImportResultXML");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}

		ISDMODataEntry sdmEntry;

		List<ISDMODataEntry> result = new ArrayList<ISDMODataEntry>();

		final ISDMODataFunctionImport.RETURNTYPE_ENUM returnTypeEnum = functionImport.getReturnTypeEnum();
		String returnTypeTort = functionImport.getReturnType();
		if (returnTypeTort == null) {
			throw new IllegalArgumentException("Argument 'functionImport'"
					+ " must contain the valid Return Type description");
		}

		// A return type such as "Collection(NS.Type)" becomes "NS.Type". The match ignores case,
		// but the text between the first "(" and the first ")" keeps its case. A value with no ")"
		// makes substring throw.
		if (returnTypeTort.toUpperCase().startsWith("COLLECTION(")) {
			returnTypeTort = returnTypeTort.substring(
					returnTypeTort.indexOf("(") + 1,
					returnTypeTort.indexOf(")"));
		}

		if (logLevel <= Log.DEBUG) {
			// This message is logged through the error channel even though it is gated on the
			// DEBUG level.
			logger.e(SDMPARSER,
					"Function Import result is with type: "
							+ returnTypeEnum);
		}

		// FEED and ENTRY results go through entry parsing using the function import's entity set
		// as the collection id. COMPLEX, COMPLEX_COLLECTION and SIMPLE results are wrapped in
		// return type entries instead.
		if (returnTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_FEED) {
			result = parseSDMODataEntriesXML(functionimportResultXML,
					functionImport.getEntitySet(), schema);
		} else if (returnTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_ENTRY) {
			String itemName = functionImport.getEntitySet();
			// A payload whose first character is "{" is treated as JSON. Leading whitespace makes
			// it fall through to XML parsing.
			if (functionimportResultXML.startsWith("{")) {// json format
				JSONParser parser = new JSONParser();
				result = parser.parseODataEntry(functionimportResultXML,
						itemName, schema);
			} else {
				result = parseSDMODataEntriesXML(functionimportResultXML,
						itemName, schema);
			}
		} else if (returnTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX) {
			if (functionimportResultXML.startsWith("{")) {// json format
				JSONParser parser = new JSONParser();
				result = parser.parseFunctionImportComplexType(
						functionimportResultXML, functionImport.getName(),
						schema, returnTypeTort);
			} else {
				final ISDMParserDocument element = parseXML(functionimportResultXML);
				sdmEntry = new SDMODataReturnTypeEntry(
						(SDMParserDocument) element, functionImport, schema,
						true);
				result.add(sdmEntry);
			}
		} else if (returnTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION) {
			if (functionimportResultXML.startsWith("{")) {// json format
				JSONParser parser = new JSONParser();
				result = parser.parseComplexEntry(functionimportResultXML,
						functionImport.getName(), schema, returnTypeTort);
			} else {
				final ISDMParserDocument element = parseXML(functionimportResultXML);
				// Each child named "element" becomes one result entry. A root with no such
				// children gives an empty list.
				for (ISDMParserDocument child : element.getDocuments("element")) {
					sdmEntry = new SDMODataReturnTypeEntry(
							(SDMParserDocument) child, functionImport, schema,
							true);
					result.add(sdmEntry);
				}
			}
		} else if (returnTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE) {
			final ISDMParserDocument element = parseXML(functionimportResultXML);
			// The final false, unlike the complex cases, marks this entry as a simple value.
			sdmEntry = new SDMODataReturnTypeEntry(
					(SDMParserDocument) element, functionImport, schema, false);
			result.add(sdmEntry);

		} else {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'fuctionImport' is not a valid SDMOData Function Import "
								+ "document. Return type is invalid or Entity Set is missing.");
			}
			// An unrecognised or null return type kind is rejected here; the null case is covered
			// because none of the equality checks match it.
			throw new IllegalArgumentException(
					"Argument 'fuctionImport' is not a valid SDMOData Function Import document");
		}

		return result;

	}

	/**
	 * Parses the given collection
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMOData Entry}
	 * objects and constructs a
	 * {@link java.util.List List} of
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMOData Entry}
	 * 
	 * @param stream
	 *            - Result XML, valid InputStream holding ISDMOData Enties XML.
	 * @param schema
	 *            - Schema, valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataSchema
	 *            ISDMODataSchema} which declares the Entity Type specified as
	 *            <code>collectionId</code> parameter.
	 * @param collectionId
	 *            - Entity Type name, this entity type must be declared by
	 *            <code>schema</code>.
	 * @return result - list of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry
	 *         ISDMODataEntry} objects.
	 * @throws SDMParserException
	 */
	@Override
	public List<ISDMODataEntry> parseSDMODataEntriesXML(
			final InputStream stream, final String collectionId,
			final ISDMODataSchema schema) throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER,
					"Entering method: parseSDMODataEntriesXML(InputStream stream)");
		}
		if (stream == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'stream' must not be null"
								+ " for method: parseSDMODataEntriesXML(InputStream stream,String collectionId,ISDMODataSchema)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		if (collectionId == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'collectionId' must not be null"
								+ " for method: parseSDMODataEntriesXML(InputStream stream,String collectionId,ISDMODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'collectionId' must not be null");
		}

		if (schema == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'schema' must not be null"
								+ " for method: parseSDMODataEntriesXML(InputStream stream,String collectionId,ISDMODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}

		// A read failure leaves entriesXML empty. That does not start with "{", so it reaches XML
		// parsing and fails there.
		String entriesXML = new String();
		try {
			entriesXML = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parseSDMODataEntriesXML(entriesXML, collectionId, schema);

	}

	/**
	 * Parses the given collection
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMOData Entry}
	 * objects and constructs a
	 * {@link java.util.List List} of
	 * {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry ISDMOData Entry}
	 * 
	 * @param entriesXML
	 *            - Result XML, String holding ISDMOData Enties XML.
	 * @param schema
	 *            - Schema, valid instance of
	 *            {@link com.sap.mobile.lib.sdmparser.ISDMODataSchema
	 *            ISDMODataSchema} which declares the Entity Type specified as
	 *            <code>collectionId</code> parameter.
	 * @param collectionId
	 *            - Entity Type name, this entity type must be declared by
	 *            <code>schema</code>.
	 * @return result - list of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataEntry
	 *         ISDMODataEntry} objects.
	 * @throws SDMParserException
	 */
	@Override
	public List<ISDMODataEntry> parseSDMODataEntriesXML(String entriesXML,
			String collectionId, ISDMODataSchema schema)
			throws SDMParserException {

		List<ISDMODataEntry> result = new ArrayList<ISDMODataEntry>();

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER,
					"Entering method: parseSDMODataEntriesXML(String entriesXML,String collectionId,ISDMODataSchema schema)");
		}
		if (entriesXML == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER, "Argument 'entriesXML' must not be null"
						+ " for method: parseSDMODataEntriesXML(String entriesXML,String collectionId,ISDMODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'entriesXML' must not be null");
		}

		if (collectionId == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'collectionId' must not be null"
								+ " for method: parseSDMODataEntriesXML(String entriesXML,String collectionId,ISDMODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'collectionId' must not be null");
		}

		if (schema == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'schema' must not be null"
								+ " for method: parseSDMODataEntriesXML(String entriesXML,String collectionId,ISDMODataSchema schema)");
			}
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}
		//start the performance timer
		if (performanceLogEnabled){
			// The agent comes from a shared instance and is stored in a field, so interval names
			// act as keys shared by every parse method.
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataEntriesXML",OperationType.Parsing);
			
		}

		// JSON input returns before the interval is stopped below, so no timing is logged for the
		// JSON path.
		if (entriesXML.startsWith("{")) {// json format
			JSONParser parser = new JSONParser();
			result = parser.parseODataEntries(entriesXML, collectionId, schema);
		} else {
			final SDMParserDocument xmlDoc = (SDMParserDocument) parseXML(entriesXML);

			// The feed and entry names are built from whatever prefix the document registry
			// assigns to the Atom namespace, so they match the prefixed names returned by
			// getElementName.
			final String atomPrefix = SDMParserDocument
					.getPrefix("http://www.w3.org/2005/Atom");
			final String feedElementName = atomPrefix + ":feed";
			final String entryElementName = atomPrefix + ":entry";

			final String elementName = xmlDoc.getElementName();
			// A feed root yields one entry per child entry, possibly none. An entry root yields
			// exactly one. Any other root is rejected.
			if (feedElementName.equals(elementName)) {
				for (ISDMParserDocument entry : xmlDoc
						.getDocuments(entryElementName)) {
					ISDMODataEntry e = new SDMODataEntry((SDMParserDocument) entry);
					// Collection id and schema are set on each entry before it is returned; an
					// entry missing these would not know its type.
					e.setCollectionId(collectionId);
					e.setSchema(schema);
					result.add(e);
				}
			} else if (entryElementName.equals(elementName)) {
				ISDMODataEntry e = new SDMODataEntry(xmlDoc);
				e.setCollectionId(collectionId);
				e.setSchema(schema);
				result.add(e);
			} else {
				if (logLevel <= Log.ERROR) {
					logger.e(SDMPARSER,
							"Entriy or Feed XML can not be parsed, argument 'entriesXML' with root element '"
									+ elementName
									+ "' is not a valid Entry or Feed XML");
				}
				throw new IllegalArgumentException(
						"Argument 'entriesXML' with root element '"
								+ elementName
								+ "' is not a valid Entry or Feed XML");
			}
			
			if (performanceLogEnabled){
				((PerformanceAgent)pa).stopInterval("parseSDMODataEntriesXML");
			
				logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataEntriesXML").toHeader());
				logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataEntriesXML").toRow());
			}
		}
		return result;
	}

	/**
	 * Parses the given document of OData Error and constructs SDMOdata Error
	 * {@link ISDMODataError}.
	 * 
	 * @param stream
	 *            - ODataError, valid InputStream holding the xml structure of
	 *            the ODataError document
	 * @return result - SDMOData Error, valid instance of
	 *         {@link ISDMODataError ISDMOData Error}
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataError parseSDMODataErrorXML(final InputStream stream)

	throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: parseSDMODataErrorXML");
		}
		if (stream == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'stream' must not be null"
								+ " for method parseSDMODataErrorXML");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataErrorXML",OperationType.Parsing);
			
		}

		SDMParserDocument doc = (SDMParserDocument) parseXML(stream);

		final String elementName = doc.getElementName();
		// The expected error root is computed but not compared; any root element is wrapped as an
		// error.
		final String rootTagName = SDMParserDocument
				.getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata")
				+ ":error";
		
		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataErrorXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataErrorXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataErrorXML").toRow());
		}

		return new SDMODataError(doc);

	}

	/**
	 * Parses the given document of ODataError and constructs
	 * {@link ISDMODataError ISDMOData Error}.
	 * 
	 * @param errorXML
	 *            - ODataError, String holding the xml structure of the
	 *            ODataError document
	 * 
	 * @return result - SDMOData Error, valid instance of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataError SDMOData Error}
	 * 
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataError parseSDMODataErrorXML(String errorXML)
			throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method:  parseSDMODataErrorXML");
		}
		if (errorXML == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'errorXML' must not be null"
								+ " for method parseSDMODataErrorXML");
			}
			throw new IllegalArgumentException(
					"Argument 'errorXML' must not be null");
		}
		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataErrorXML",OperationType.Parsing);
			
		}

		SDMParserDocument doc = (SDMParserDocument) parseXML(errorXML);

		String elementName = doc.getElementName();
		String rootTagName = SDMParserDocument
				.getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata")
				+ ":error";
		
		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataErrorXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataErrorXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataErrorXML").toRow());
		}

		return new SDMODataError(doc);

	}

	/**
	 * Parses the given document of Open Search Description and constructs
	 * SDMOdata Open Search Description
	 * {@link ISDMODataOpenSearchDescription}.
	 * 
	 * @param stream
	 *            - Open search description, valid InputStream holding the xml
	 *            structure of the Open search description document
	 * @param relativeOpenSearchDescUrl
	 *            - relative URL under which the description is registered at
	 *            the service document, may be null.
	 * @param serviceDocument
	 *            - Service document, SDMOData Service Document {@link ISDMODataServiceDocument}
	 *            invoked, may be null.
	 * 
	 * @return result - SDMOData open search description valid instance of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataOpenSearchDescription}
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataOpenSearchDescription parseSDMODataOpenSearchDescriptionXML(
			final InputStream stream, final String relativeOpenSearchDescUrl,
			final ISDMODataServiceDocument serviceDocument)

	throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: "
					+ "parseSDMODataOpenSearchDescriptionXML");
		}

		if (stream == null) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER, "Argument 'stream' must not be null"
						+ " for method " + "parseSDMODataOpenSearchDescriptionXML");

			}

			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");

		}
		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataOpenSearchDescriptionXML",OperationType.Parsing);
			
		}

		final SDMParserDocument doc = (SDMParserDocument) parseXML(stream);

		// check the root element
		final String elementName = doc.getElementName();

		// The root must be exactly "OpenSearchDescription" with no prefix, unlike the other
		// checks, which build a prefixed name.
		if (!"OpenSearchDescription".equals(elementName)) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER,
                        "Open Search Description XML could not be parsed as argument 'stream' with root "
								+ "element '" + elementName
								+ "' is not a valid Open Search Description stream");

			}

			throw new IllegalArgumentException(
					"Argument 'stream' with root element '"
							+ elementName
							+ "' is not a valid Open Search Description stream");

		}

		final SDMODataOpenSearchDescription opensearchDescription = new SDMODataOpenSearchDescription(doc);

		// The base URL is copied from the service document. The description is registered there
		// only when a relative URL is also given.
		if (null!=serviceDocument) {//parameter can be null
			opensearchDescription.setBaseUrl(serviceDocument.getBaseUrl());
			if (null!=relativeOpenSearchDescUrl){
				serviceDocument.setOpenSearchDescription(relativeOpenSearchDescUrl,
					opensearchDescription);
			}
		}

		
		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataOpenSearchDescriptionXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataOpenSearchDescriptionXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataOpenSearchDescriptionXML").toRow());
		}

		return opensearchDescription;

	}

	/**
	 * Parses the given document of Open Search Description and constructs
	 * SDMOdata Open Search Description
	 * {@link ISDMODataOpenSearchDescription}.
	 * 
	 * @param openSearchDescriptionXML
	 *            - Open search description, String holding the xml structure of
	 *            the Open search description document
	 * @param relativeOpenSearchDescUrl
	 *            - relative URL under which the description is registered at
	 *            the service document, may be null.
	 * @param serviceDocument
	 *            - Service document, SDMOData Service Document {@link ISDMODataServiceDocument}
	 *            invoked, may be null.
	 * 
	 * @return result - SDMOData open search descriotion valid instance of
	 *         {@link ISDMODataOpenSearchDescription}
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataOpenSearchDescription parseSDMODataOpenSearchDescriptionXML(
			final String openSearchDescriptionXML,
			final String relativeOpenSearchDescUrl,
			final ISDMODataServiceDocument serviceDocument)

	throws SDMParserException {

		if (logLevel <= Log.DEBUG) {

			logger.d(SDMPARSER,
					"Entering method:  parseSDMODataOpenSearchDescriptionXML");

		}

		if (openSearchDescriptionXML == null) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER, "Argument 'openSearchDescriptionXML' "
						+ "must not be null for method"
						+ " parseSDMODataOpenSearchDescriptionXML");

			}

			throw new IllegalArgumentException(
					"Argument 'openSearchDescriptionXML' must not be null");

		}
		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataOpenSearchDescriptionXML",OperationType.Parsing);
			
		}

		SDMParserDocument doc = (SDMParserDocument) parseXML(openSearchDescriptionXML);

		// check the root element
		String elementName = doc.getElementName();

		if (!"OpenSearchDescription".equals(elementName)) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER,
						"Open Search Description XML could not be parsed as argument 'openSearchDescriptionXML' "
								+ "with root element '"
								+ elementName
								+ "' is not a valid Open Search Description XML");

			}

			throw new IllegalArgumentException(
					"Argument 'openSearchDescriptionXML' with root element '"
							+ elementName
							+ "' is not a valid Open Search Description XML");

		}

		final SDMODataOpenSearchDescription opensearchDescription = new SDMODataOpenSearchDescription(doc);
		
		if (null!=serviceDocument) {//parameter can be null
		
			opensearchDescription.setBaseUrl(serviceDocument.getBaseUrl());
			if (null!=relativeOpenSearchDescUrl){
				serviceDocument.setOpenSearchDescription(relativeOpenSearchDescUrl,
					opensearchDescription);
			}
		}

		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataOpenSearchDescriptionXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataOpenSearchDescriptionXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataOpenSearchDescriptionXML").toRow());
		}

		return opensearchDescription;

	}

	/**
	 * Parses the given document of SDMOData Schema and constructs
	 * {@link ISDMODataSchema ISDMOData Schema}.
	 * 
	 * @param stream
	 *            - Schema document InputStream, valid InputStream holding the
	 *            xml structure of the Schema document
	 * @param serviceDocument
	 *            - Service document, SDMOData Service Document {@link ISDMODataServiceDocument}
	 *            which contains Schema being defined, or which publish first
	 *            Entity Type from the Schema being defined.
	 * @return result - SDMOData Schema document, valid instance of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataSchema ISDMOData Schema}
	 *         .
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataSchema parseSDMODataSchemaXML(final InputStream stream,
			final ISDMODataServiceDocument serviceDocument)
	throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER,
					"Entering method: parseSDMODataSchemaXML(InputStream stream, ISDMODataServiceDocument serviceDocument)");
		}
		
		if (stream == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'stream' must not be null"
								+ " for method: parseSDMODataSchemaXML(InputStream stream, ISDMODataServiceDocument serviceDocument)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		
		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataSchemaXML",OperationType.Parsing);
			
		}

		final SDMParserDocument doc = (SDMParserDocument) parseXML(stream);

		String elementName = doc.getElementName();

		final String rootTagName = SDMParserDocument
				.getPrefix("http://schemas.microsoft.com/ado/2007/06/edmx")
				+ ":Edmx";

		// Schemas must have the EDMX root element under its registered prefix.
		if (!(rootTagName).equals(elementName)) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER, "Schema XML can not be parsed, argument 'stream' "
						+ "with root element '" + elementName
						+ "' is not a valid Schema stream");

			}

			throw new IllegalArgumentException(
					"Argument 'stream' with root element '" + elementName
							+ "' is not a valid Schema stream");

		}

		final ISDMODataSchema schema = new SDMODataSchema(doc);
		
		// The schema and the service document are linked in both directions. Here serviceDocument
		// must be non-null, or a NullPointerException is raised after parsing has already
		// succeeded.
		schema.setServiceDocument(serviceDocument);
		serviceDocument.setSchema(schema);
		
		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataSchemaXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataSchemaXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataSchemaXML").toRow());
		}

		return schema;

	}

	/**
	 * Parses the given document of SDMOData Schema and constructs
	 * {@link ISDMODataSchema ISDMOData Schema}.
	 * 
	 * @param schemaXML
	 *            - Schema document, String holding the xml structure of the
	 *            Schema document
	 * @param serviceDocument
	 *            - Service document, SDMOData Service Document {@link ISDMODataServiceDocument}
	 *            which contains Schema being defined, or which publish first
	 *            Entity Type from the Schema being defined.
	 * @return result - SDMOData Schema docuemnt, valid instance of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataSchema ISDMOData Schema}
	 *         .
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataSchema parseSDMODataSchemaXML(String schemaXML,
			ISDMODataServiceDocument serviceDocument)
			throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER,
					"Entering method: parseSDMODataSchemaXML(String schemaXML, ISDMODataServiceDocument serviceDocument)");
		}
		if (schemaXML == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'schemaXML' must not be null"
								+ " for method: parseSDMODataSchemaXML(String schemaXML, ISDMODataServiceDocument serviceDocument)");
			}
			throw new IllegalArgumentException(
					"Argument 'schemaXML' must not be null for method");
		}
		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataSchemaXML",OperationType.Parsing);
			
		}

		final SDMParserDocument doc = (SDMParserDocument) parseXML(schemaXML);

		String elementName = doc.getElementName();

		final String rootTagName = SDMParserDocument
				.getPrefix("http://schemas.microsoft.com/ado/2007/06/edmx")
				+ ":Edmx";

		if (!(rootTagName).equals(elementName)) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER, "Schema XML can not be parsed, argument 'schemaXML' "
						+ "with root element '" + elementName
						+ "' is not a valid Schema XML");

			}

			throw new IllegalArgumentException(
					"Argument 'schematXML' with root element '" + elementName
							+ "' is not a valid Schema XML");

		}

		ISDMODataSchema schema = new SDMODataSchema(doc);
		
		schema.setServiceDocument(serviceDocument);
		serviceDocument.setSchema(schema);

		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataSchemaXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataSchemaXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataSchemaXML").toRow());
		}
		return schema;


	}

	/**
	 * Parses the given document of SDMOData Service Document and constructs
	 * {@link ISDMODataServiceDocument}
	 * 
	 * @param stream
	 *            - Service document InputStream, valid InputStream holding the
	 *            xml structure of the Service document
	 * @return result - SDMOData Service docuemnt, valid instance of
	 *         {@link com.sap.mobile.lib.sdmparser.ISDMODataServiceDocument
	 *         ISDMOData Service Document}.
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(
			final InputStream stream)

			throws SDMParserException {
		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER,
					"Entering method: parseSDMODataServiceDocumentXML(InputStream stream)");
		}
		if (stream == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'stream' must not be null"
								+ " for method: parseSDMODataServiceDocumentXML(InputStream stream)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		// A read failure leaves the string empty, which then fails in the XML parse of the string
		// overload.
		String xmlString = new String();
		try {
			xmlString = convertStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parseSDMODataServiceDocumentXML(xmlString);
	}


	/**
	 * Parses the given document of SDMOData Service Document and constructs
	 * {@link ISDMODataServiceDocument}
	 * 
	 * @param serviceDocumentXML
	 *            - Service document, String holding the xml structure of the
	 *            Service document
	 * @return result - SDMOData Service document, valid instance of
	 *         {@link ISDMODataServiceDocument}.
	 * @throws SDMParserException
	 */
	@Override
	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(
			final String serviceDocumentXML)
			throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER,
					"Entering method: parseSDMODataServiceDocumentXML(String serviceDocumentXML)");
		}

		if (serviceDocumentXML == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'serviceDocumentXML' must not be null"
								+ " for method: parseSDMODataServiceDocumentXML(String serviceDocumentXML)");
			}
			throw new IllegalArgumentException(
					"Argument 'serviceDocumentXML' must not be null");
		}
		//start the performance timer
		if (performanceLogEnabled){
			pa =PerformanceAgentImpl.getInstance();
			((PerformanceAgent)pa).start(con);
			((PerformanceAgent)pa).enable();
			((PerformanceAgent)pa).startInterval("parseSDMODataServiceDocumentXML",OperationType.Parsing);
			
		}

		// JSON service documents are returned straight away, and the performance interval started
		// above is not stopped for them.
		if(serviceDocumentXML.startsWith("{")){//json format
			JSONParser parser = new JSONParser();
			return parser.parseODataServiceDocument(serviceDocumentXML);
		}

		final SDMParserDocument doc = (SDMParserDocument) parseXML(serviceDocumentXML);

		final String rootTagName = SDMParserDocument
				.getPrefix("http://www.w3.org/2007/app")
				+ ":service";

		final String elementName = doc.getElementName();

		// Only an APP "service" root is accepted. Any other root throws before the timer is
		// stopped.
		if (!rootTagName.equals(elementName)) {

			if (logLevel <= Log.ERROR) {

				logger.e(SDMPARSER,
						"Service Document XML can not be parsed, argument 'serviceDocumentXML' "
								+ "with root element '"
								+ elementName
								+ "' is not a valid Service Document XML");

			}

			throw new IllegalArgumentException(
					"Argument 'serviceDocumentXML' with root element '"
							+ elementName
							+ "' is not a valid Service Document XML");

		}

		if (performanceLogEnabled){
			((PerformanceAgent)pa).stopInterval("parseSDMODataServiceDocumentXML");
		
			logger.p(SDMPARSER,"Parsing Time -Headers:"+((PerformanceAgent)pa).getInterval("parseSDMODataServiceDocumentXML").toHeader());
			logger.p(SDMPARSER,"Parsing Time -Readings:"+((PerformanceAgent)pa).getInterval("parseSDMODataServiceDocumentXML").toRow());
		}

		return new SDMODataServiceDocument(doc);

	}

	/**
	 * Parses the given document and constructs {@link ISDMParserDocument}
	 * 
	 * @param stream
	 *            - valid InputStream holding the xml structure of the document
	 * @return result - valid instance of
	 *         {@link ISDMParserDocument}.
	 * @throws SDMParserException
	 */
	@Override
	public ISDMParserDocument parseXML(final InputStream stream)
			throws SDMParserException {

		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: parseXML(InputStream stream)");
		}
		if (stream == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER,
						"Argument 'stream' must not be null"
								+ " for method: parseXML(InputStream stream)");
			}
			throw new IllegalArgumentException(
					"Argument 'stream' must not be null");
		}

		final SDMParserHandler handler = new SDMParserHandler();

		// The name map is a static table shared by every parser instance, so parsing, reading and
		// writing it all take the same static lock. The parse and the size comparison further down
		// must run under one hold of the lock, or another thread's additions would be counted as
		// this call's.
		synchronized (lockObject) {
			// The size is taken before parsing so that growth afterwards shows the handler added
			// new names. For example, 120 names before and 123 after means three new names, and a
			// write is scheduled.
			final int nameMapSize = SDMParserDocument.getNameMap().size();

			long startTime = -1;
			try {
				// A level of 1 or lower adds wall-clock timing through the performance channel.
				// Any level up to DEBUG only gets the plain start and finish lines.
				if (logLevel <= 1) {
					logger.p(SDMPARSER, "XML parsing has started.");
					startTime = System.currentTimeMillis();
				} else if (logLevel <= Log.DEBUG) {
					logger.d(SDMPARSER, "XML parsing has started.");

				}

				parser.parse(stream, handler);

				// The startTime check keeps the elapsed time from being computed when timing was
				// never started.
				if (logLevel <= 1 && startTime > -1) {
					logger.p(SDMPARSER, "XML parsing has finished in "
							+ Long.toString(System.currentTimeMillis()
									- startTime));
				} else if (logLevel <= Log.DEBUG) {
					logger.d(SDMPARSER, "XML parsing has finished.");
				}

			} catch (Exception e) {
				// Any failure inside the SAX parse is wrapped with code 254012. The shared name
				// map may already hold names added before the failure, and those are not persisted
				// by this call.
				throw new SDMParserException(254012,
						"Parsing xml failed", e);
			}

			if (SDMParserDocument.getNameMap().size() > nameMapSize) {
				if (logLevel <= Log.DEBUG) {
					logger.d(SDMPARSER, "NameMap needs to be updated.");
				}
				// The pre-parse size is copied into a final local because the anonymous Runnable
				// below can only capture effectively final values.
				final int duplicatedNameMapSize = nameMapSize;
				// write the name map in the background
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// An IOException here is dropped, so the file keeps its previous
							// contents. The names stay in memory and are written again the next
							// time a parse adds more.
							writeNameMap(duplicatedNameMapSize);
						} catch (IOException e) {
							// ignored
						}
					}
				}).start();
			}

		}

		// The handler is read outside the lock because it is local to this call. Only the name map
		// is shared.
		return handler.getDocument();
	}

	/**
	 * Parses the given document and constructs {@link ISDMParserDocument}
	 * 
	 * @param xml
	 *            - String holding the xml structure of the document
	 * @return result - valid instance of
	 *         {@link ISDMParserDocument}.
	 * @throws SDMParserException
	 */
	@Override
	public ISDMParserDocument parseXML(String xml) throws SDMParserException {
		// convert string to stream and invoke parseXML(final InputStream stream)
		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: parseXML(String xml)");
		}
		if (xml == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(SDMPARSER, "Argument 'xml' must not be null"
						+ " for method: parseXML(String xml)");
			}
			throw new IllegalArgumentException("Argument 'xml' must not be null");
		}

		// The string is encoded as UTF-8 bytes so the SAX parser reads them with the same charset
		// that convertStreamToString used to decode them.
		final InputStream stream = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));

		return parseXML(stream);
	}

	/**
	 * This method synchronizes on the instance and also on the static lock, so reads exclude any
	 * background write from any instance. A missing file is not an error; the map simply stays as
	 * it is.
	 */
	protected synchronized void readNameMap() throws IOException {
		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: readNameMap");
		}
		synchronized (lockObject) {
			if (logLevel <= Log.DEBUG) {
				logger.d(SDMPARSER, "Lock object gained.");
			}
			FileInputStream fileReader = null;
			try {
				File nameMapFile = new File(defaultFolder, NAMEMAP_FILENAME);
				if (!nameMapFile.exists()) {
					if (logLevel <= Log.DEBUG) {
						logger.d(SDMPARSER, "NameMap file not exists");
					}
					return;
				}

				fileReader = new FileInputStream(nameMapFile);
				// The default buffer is 16384 characters. A configured
				// SDM_PERSISTENCE_BYTE_BUFFER_SIZE replaces it. The value goes straight to
				// BufferedReader, which throws on sizes of zero or less.
				int byteBufferSize = 16384;
				try {
					byteBufferSize = preferences
							.getIntPreference("SDM_PERSISTENCE_BYTE_BUFFER_SIZE");
				} catch (SDMPreferencesException e2) {
					// fall back to the default buffer size
				}
				SDMParserDocument.readNameMap(new BufferedReader(
						new InputStreamReader(fileReader, Charset.forName("UTF-8")),
						byteBufferSize));
				if (logLevel <= Log.INFO) {
					logger.i(SDMPARSER, "NameMap is readed from file system.");
				}
			} finally {
				// Closing the file stream also releases the reader chain built on top of it.
				if (fileReader != null) {
					fileReader.close();
				}
			}
		}
	}

	/**
	 * The whole map is rewritten from the start; the size argument is not used to append only the
	 * new names.
	 */
	protected void writeNameMap(final int duplicatedNameMapSize)
			throws IOException {
		if (logLevel <= Log.DEBUG) {
			logger.d(SDMPARSER, "Entering method: writeNameMap");
		}
		synchronized (lockObject) {
			if (logLevel <= Log.DEBUG) {
				logger.d(SDMPARSER, "Lock object gained.");
			}
			FileOutputStream fileWriter = null;
			try {
				File nameMapFile = new File(defaultFolder, NAMEMAP_FILENAME);
				// createNewFile is not strictly needed, because FileOutputStream creates the file
				// itself. Its result is not checked.
				if (!nameMapFile.exists()) {
					if (!nameMapFile.exists()) {
						nameMapFile.createNewFile();
					}
					if (logLevel <= Log.DEBUG) {
						logger.d(SDMPARSER, "NameMap file created.");
					}
				}

				// Opening without append truncates the file, so the map written next replaces all
				// earlier content.
				fileWriter = new FileOutputStream(nameMapFile);
				int byteBufferSize = 16384;
				try {
					byteBufferSize = preferences
							.getIntPreference("SDM_PERSISTENCE_BYTE_BUFFER_SIZE");
				} catch (SDMPreferencesException e2) {
					// fall back to the default buffer size
				}
				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(fileWriter, Charset.forName("UTF-8")),
						byteBufferSize);
				SDMParserDocument.writeNameMap(bufferedWriter);
				if (logLevel <= Log.DEBUG) {
					logger.d(SDMPARSER,
							"NameMap is written into buffered writter.");
				}
				// The writer must be flushed before the underlying stream is closed in finally.
				// Closing only the FileOutputStream does not push out buffered characters.
				bufferedWriter.flush();
				if (logLevel <= Log.INFO) {
					logger.i(SDMPARSER,
							"NameMap is written onto file system.");
				}
			} finally {
				if (fileWriter != null) {
					fileWriter.close();
				}
			}
		}
	}

}
