package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface definition for objects that hold the parsed XML data from an OData
 * parser.
 */
@Deprecated
public interface ISDMParserDocument extends ISDMPersistable, Serializable {

	/**
	 * The URI namespace for ATOM xml elements
	 */
	public static final String XMLNS_ATOM_URI = "http://www.w3.org/2005/Atom";

	/**
	 * The URI namespace for the application workspace document
	 */
	public static final String XMLNS_APPLICATION_URI = "http://www.w3.org/2007/app";

	/**
	 * The URI namespace for the EDM elements
	 */
	public static final String XMLNS_EDM_URI = "http://schemas.microsoft.com/ado/2007/05/edm";

	/**
	 * The URI namespace for the EDMX elements
	 */
	public static final String XMLNS_EDMX_URI = "http://schemas.microsoft.com/ado/2007/06/edmx";

	/**
	 * The URI namespace for the data services elements
	 */
	public static final String XMLNS_DATASERVICES_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices";

	/**
	 * The URI namespace for the metadata elements
	 */
	public static final String XMLNS_METADATA_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";

	/**
	 * The URI namespace for the SAP elements
	 */
	public static final String XMLNS_SAP_URI = "http://www.sap.com/Protocols/SAPData";

	/**
	 * The URI namespace for the Generic Player elements
	 */
	public static final String XMLNS_GENERICPLAYER_URI = "http://www.sap.com/Protocols/SAPData/GenericPlayer";

	/**
	 * The default namespace URIs mapping
	 */
	static final Map<String, String> DEFAULT_PREFIXMAPPING = new HashMap<String, String>();

	/**
	 * OData feed xml elements
	 */
	public static final String ELEMENT_FEED = "feed";

	/**
	 * Name of the id element that holds the identifier of an entry.
	 */
	public static final String ELEMENT_ID = "id";

	/**
	 * The XML attribute "m:etag".
	 */
	public static final String ATTRIBUTE_ETAG = "m:etag";

	/**
	 * The prefix of attribute values that hold an E.D.M TYPE
	 */
	public static final String ATTRIBUTE_VALUEPREFIX_EDMTYPE = "EDM.";

	/**
	 * The Value hold for the root document
	 */
	static final String ROOT_DOCUMENT_NAME = "ROOT";

	/**
	 * EDM Property Simple Types
	 */
	@Deprecated
	public static enum EDMSIMPLETYPES {
		/**
		 * Represents binary data.
		 */
		BINARY,
		/**
		 * Represents the Boolean values true and false.
		 */
		BOOLEAN,
		/**
		 * Represents date and time.
		 */
		DATETIME,
		/**
		 * Represents time of the day
		 */
		TIME,
		/**
		 * Represents date and time with an offset from GMT
		 */
		DATETIMEOFFSET,
		/**
		 * Represents Numeric values with fixed precision and scale.
		 */
		DECIMAL,
		/**
		 * Represents a floating point number.
		 */
		FLOAT,
		/**
		 * Represents a floating point number with 15 digits precision.
		 */
		DOUBLE,
		/**
		 * Represents a 16-byte (128-bit) unique identifier value.
		 */
		GUID,
		/**
		 * Represents a signed 8-bit integer
		 */
		SBYTE,
		/**
		 * Represents a signed 16-bit integer with values between -32768 and 32767
		 */
		INT16,
		/**
		 * Represents a signed 32-bit integer with values between -2147483648 and
		 * 2147483647.
		 */
		INT32,
		/**
		 * Represents a signed 64-bit integer with values between
		 * -9223372036854775808 and 9223372036854775807.
		 */
		INT64,
		/**
		 * Represents an unsigned 8-bit integer with values between 0 and 255.
		 */
		BYTE,
		/**
		 * Represents character data.
		 */
		STRING,
		/**
		 * Represents a floating point number with 7 digits precision.
		 */
		SINGLE
	};

	/**
	 * The XML EDM datetime pattern.
	 */
	public static final String[] EDMDATETIME_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS",
		"yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm" };

	/**
	 * The XML EDM datetimeoffset pattern.
	 */
	public static final String[] EDMDATETIMEOFFSET_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS0000ZZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSS0000", "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ",
		"yyyy-MM-dd'T'HH:mm" };

	/**
	 * The EDM TIME Pattern.
	 */
	public static final String EDMTIME_PATTERN = "P((\\d+)Y)?((\\d+)M)?((\\d+)D)?(T((\\d+)H)?((\\d+)M)?((\\d+)(\\.(\\d+))?S)?)?";

	/**
	 * Returns the logical element name for the document.
	 * 
	 * @return the logical element name for the document as a {@link String}
	 */
	String getElementName();

	/**
	 * Sets the logical element name for the document at the given path.
	 * 
	 * @param aElementName
	 *            the logical element name for the document
	 * @param aPath
	 *            the path to the document.
	 */
	void setElementName(String aElementName, String... aPath);


	/**
	 * Sets the text value/s of a given document path.<br>
	 * For example: calling this method with path of
	 * <b>"FRUITS", "BANANAS"</b> and aValues of size 2 will generate the
	 * following XML:<br>&lt;FRUITS&gt;&lt;BANANAS&gt;1st&lt;/BANANAS
	 * &gt;&lt;BANANAS&gt;2nd&lt;/BANANAS&gt;&lt;/FRUITS&gt;<br>
	 * 
	 * @param aValues
	 *            the text value/s to be set.
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 * 
	 */
	void setValues(List<String> aValues, String... aPath);

	/**
	 * Puts a new Parser Document with given text value at its path.<br>
	 * For example: calling this method with path of <b>
	 * "FRUITS", "BANANAS"</b> and text of <b>"anjou"</b> will generate the
	 * following XML:<br>
	 * &lt;FRUITS&gt;&lt;BANANAS&gt;anjou&lt;/BANANAS&gt;&lt;/FRUITS&gt;<br>
	 * 
	 * @param aValue
	 *            the text value to be set.
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 */
	void putValue(String aValue, String... aPath);

	/**
	 * Removes the document found at the given document path.
	 * 
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 * @return true if document was found and removed at path otherwise false.
	 */
	boolean removeDocument(String... aPath);

	/**
	 * Sets the attribute values of a given document path.
	 * 
	 * @param aValues
	 *            the attribute values to be set.
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 */
	void setAttributes(List<String> aValues, String... aPath);

	/**
	 * Sets the documents of a given document path.
	 * 
	 * @param aDocuments
	 *            the documents to be set.
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 * 
	 */
	void setDocuments(List<ISDMParserDocument> aDocuments, String... aPath);

	/**
	 * Adds a Parser Document at the given path.
	 * 
	 * @param aDocument
	 *            the document to be set.
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 */
	void putDocument(ISDMParserDocument aDocument, String... aPath);

	/**
	 * Sets the attribute value of a given document path.
	 * 
	 * @param aValue
	 *            the attribute value to be set.
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 */
	void putAttribute(String aValue, String... aPath);

	/**
	 * Removes the attributes found at the given document path.
	 * 
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 * @return true if attribute was found and removed at path otherwise false.
	 */
	boolean removeAttributes(String... aPath);

	/**
	 * Removes first attribute at specific path.<br>
	 * 
	 * @param aPath
	 *            the path to the desired not-null parser document.
	 * @return true if attribute was found and removed at path otherwise false.
	 */
	boolean removeAttribute(String... aPath);

	/**
	 * Retrieves the first document found in given document path.<br>
	 * For example: on document '
	 * &lt;ROOT&gt;&lt;FRUITS&gt;&lt;
	 * BANANAS&gt;anjou&lt;/BANANAS&gt;&lt;/FRUITS&gt;&lt;/ROOT&gt;' with path of
	 * <b>"FRUITS", "BANANAS"</b> will return a document with the XML:
	 * &lt;BANANAS&gt;anjou&lt;/BANANAS&gt;
	 * 
	 * @param aPath
	 *            the path to the document.
	 * @return first document on the given path.
	 */
	ISDMParserDocument getDocument(String... aPath);

	/**
	 * Retrieve all documents in given document path.<br>
	 * For example: on document '
	 * &lt;ROOT&gt;&lt;FRUITS&gt;&lt;
	 * BANANAS&gt;anjou&lt;/BANANAS&gt;&lt;BANANAS&gt;mixed&lt;
	 * /BANANAS&gt;&lt;/FRUITS&gt;&lt;/ROOT&gt;' with path of <b>"FRUITS",
	 * "BANANAS"</b> will return a 2 size list of documents with similar XML:<br>
	 * &lt;BANANAS&gt;anjou&lt;/BANANAS&gt;<br>
	 * &lt;BANANAS&gt;mixed&lt;/BANANAS&gt;<br>
	 * 
	 * @param aPath
	 *            the path to the documents.
	 * @return all documents on the given path.
	 * 
	 */
	List<ISDMParserDocument> getDocuments(String... aPath);

	/**
	 * Retrieve all documents in given document path having an attribute that
	 * matches.
	 * 
	 * @param aAttributeName
	 *            the attribute name.
	 * @param aAttributeValue
	 *            the attribute value.
	 * @param returnIfAttributeDoesntExist
	 *            whether documents lacking the attribute are returned too.
	 * @param aPath
	 *            the path to the documents.
	 * @return all matching documents on the given path.
	 */
	List<ISDMParserDocument> getDocumentsWithAttribute(String aAttributeName, String aAttributeValue,
			boolean returnIfAttributeDoesntExist, String... aPath);

	/**
	 * Retrieve all documents in given document path having an attribute that
	 * matches.
	 * 
	 * @param aAttributeName
	 *            the attribute name.
	 * @param aAttributeValue
	 *            the attribute value.
	 * @param aPath
	 *            the path to the documents.
	 * @return all matching documents on the given path.
	 */
	List<ISDMParserDocument> getDocumentsWithAttribute(String aAttributeName, String aAttributeValue,
			String... aPath);

	/**
	 * Retrieves text values found for a given document path.<br>
	 * For example: on document '
	 * &lt;ROOT&gt;&lt;FRUITS&gt;&lt;
	 * BANANAS&gt;anjou&lt;/BANANAS&gt;&lt;BANANAS&gt;mixed&lt;
	 * /BANANAS&gt;&lt;/FRUITS&gt;&lt;/ROOT&gt;' with path of <b>"FRUITS",
	 * "BANANAS"</b> will return a 2 size list of texts:<br>
	 * 
	 * <pre>
	 * - anjou 
	 * - mixed
	 * </pre>
	 * 
	 * @param aPath
	 *            the path to the values.
	 * @return all text values on the given path.
	 */
	List<String> getValues(String... aPath);

	/**
	 * Retrieves attribute values found for a given document path.
	 * 
	 * @param aPath
	 *            the path to the values.
	 * @return all attribute values on the given path.
	 */
	List<String> getAttributes(String... aPath);


	/**
	 * Retrieve all attributes in given document path as a map of attribute
	 * names and values.
	 * 
	 * @param aPath
	 *            the path to the document.
	 * @return map with all sub attribute names and values
	 * 
	 */

	Map<String, String> getChildAttributeMap(String... aPath);

	/**
	 * Retrieve all child {@link ISDMParserDocument}s in given document path.
	 * 
	 * @param aPath
	 *            the path to the documents.
	 * @return all child documents on the given path.
	 * 
	 */
	List<ISDMParserDocument> getChildDocuments(String... aPath);

	/**
	 * Retrieve all child {@link ISDMParserDocument}s in given document path
	 * having an attribute that matches.
	 * 
	 * @param aAttributeName
	 *            the attribute name.
	 * @param aAttributeValue
	 *            the attribute value.
	 * @param returnIfAttributeDoesntExist
	 *            whether documents lacking the attribute are returned too.
	 * @param aPath
	 *            the path to the documents.
	 * @return all matching child documents on the given path.
	 * 
	 */
	List<ISDMParserDocument> getChildDocumentsWithAttribute(String aAttributeName,
			String aAttributeValue, boolean returnIfAttributeDoesntExist, String... aPath);

	/**
	 * Retrieve all child {@link ISDMParserDocument}s in given document path
	 * having an attribute that matches.
	 * 
	 * @param aAttributeName
	 *            the attribute name.
	 * @param aAttributeValue
	 *            the attribute value.
	 * @param aPath
	 *            the path to the documents.
	 * @return all matching child documents on the given path.
	 * 
	 */
	List<ISDMParserDocument> getChildDocumentsWithAttribute(String aAttributeName,
			String aAttributeValue, String... aPath);

	/**
	 * Retrieve all child attribute values in given document path.
	 * 
	 * @param aPath
	 *            the path to the document.
	 * @return list with all child attribute values
	 * 
	 */

	List<String> getChildAttributes(String... aPath);

	/**
	 * Retrieves the first document found in given document path having an
	 * attribute that matches.
	 * 
	 * @param aAttributeName
	 *            the attribute name.
	 * @param aAttributeValue
	 *            the attribute value.
	 * @param returnIfAttributeDoesntExist
	 *            whether documents lacking the attribute are returned too.
	 * @param aPath
	 *            the path to the document.
	 * @return first matching document on the given path.
	 * 
	 */
	ISDMParserDocument getDocumentWithAttribute(String aAttributeName, String aAttributeValue,
			boolean returnIfAttributeDoesntExist, String... aPath);

	/**
	 * Retrieves the first document found in given document path having an
	 * attribute that matches.
	 * 
	 * @param aAttributeName
	 *            the attribute name.
	 * @param aAttributeValue
	 *            the attribute value.
	 * @param aPath
	 *            the path to the document.
	 * @return first matching document on the given path.
	 * 
	 */
	ISDMParserDocument getDocumentWithAttribute(String aAttributeName, String aAttributeValue,
			String... aPath);

	/**
	 * The String values array of the current element.
	 * 
	 * @return the available text values.
	 */
	String[] getStrings();

	/**
	 * Returns the prefix of an URI.
	 * 
	 * @param aURI
	 *            the provided URI
	 * @return the prefix as {@link String}
	 */
	String getPrefixForUri(String aURI);

	/**
	 * Returns the value at a path.
	 * 
	 * @param aPath
	 *            the property path
	 * @return the property value as {@link String}
	 */
	String getValue(String... aPath);

	/**
	 * Returns the attribute value at a path.
	 * 
	 * @param aPath
	 *            the property path
	 * @return the property attribute value as {@link String}
	 */
	String getAttribute(String... aPath);

	/**
	 * Returns the value of a function import complex property at a path.
	 * 
	 * @param aPath
	 *            the property path
	 * @return the property value as {@link String}
	 */
	String getFunctionImportComplexPropertyValue(String... aPath);

	/**
	 * Makes a clone of itself including node hierarchy
	 */
	ISDMParserDocument clone();

	/**
	 * Return XML representation of the Document
	 * 
	 * @return XML representation of the Document
	 */
	public String toXMLString();
}
