package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.IPersistable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * General parser class interface defining methods that are applicable for all
 * different parser implementations (e.g. the Atom parser).
 */
public interface IParserDocument extends IPersistable {

    /**
     * Various predefined generic parser element and attribute names..
     */
    final static String ROOT_DOCUMENT_NAME = "ROOT";
    /**
     * Prefixed attribute name, so it matches only where the metadata namespace uses the m prefix.
     */
    final static String ATTRIBUTE_ETAG = "m:etag";
    final static String ELEMENT_FEED = "feed";
    final static String ELEMENT_ID = "id";
    /**
     * Value types and their prefixes
     */
    final static String ATTRIBUTE_VALUEPREFIX_EDMTYPE = "EDM.";
    /**
     * Pattern for an Edm.Time duration. Every part is optional, and the seconds may have a
     * fraction; the groups capture the numbers. Example: PT2H30M gives hours 2 and minutes 30, and
     * P1DT0.5S gives day 1 and seconds 0.5.
     */
    final static String EDMTIME_PATTERN = "P((\\d+)Y)?((\\d+)M)?((\\d+)D)?(T((\\d+)H)?((\\d+)M)?((\\d+)(\\.(\\d+))?S)?)?";

    /**
     * Return the complete path of this document
     *
     * @return complete path
     */
    public String[] getStrings();

    /**
     * Return the namespace prefix used for the given XML namespace URI
     *
     * @param uri namespace URI
     * @return prefix
     */
    public String getPrefixForUri(String uri);

    /**
     * Get a parser document child using the path
     *
     * @param theElementNames path
     * @return child document found or null if not found
     */
    public IParserDocument getDocument(String... theElementNames);

    /**
     * Get all document child using the pathe
     *
     * @param theElementNames path
     * @return documents found or null if not found
     */
    public List<IParserDocument> getDocuments(String... theElementNames);

    /**
     * Return all document children of the document
     *
     * @param theElementNames path
     * @return list of children or empty list if none can be found
     */
    public List<IParserDocument> getChildDocuments(String... theElementNames);

    /**
     * Return set of documents with a given attribute/value from the given path
     *
     * @param theElementNames path
     * @return set of documents with a given attribute/value
     */
    public List<IParserDocument> getDocumentsWithAttribute(String theAttributeName, String theAttributeValue, String... theElementNames);

    /**
     * Return set of documents with a given attribute/value from the given path
     *
     * @param theElementNames path
     * @param ignoreNonMatchingAttributes if true, documents lacking the attribute are kept too
     * @return set of documents with a given attribute/value
     */
    public List<IParserDocument> getDocumentsWithAttribute(String theAttributeName, String theAttributeValue, boolean ignoreNonMatchingAttributes, String... theElementNames);

    /**
     * Return set of documents children with a given attribute/value from the
     * given path
     *
     * @param theElementNames path
     * @return set of documents with a given attribute/value
     */
    public List<IParserDocument> getChildDocumentsWithAttribute(String theAttributeName, String theAttributeValue, String... theElementNames);

    /**
     * Return set of documents children with a given attribute/value from the
     * given path
     *
     * @param theElementNames path
     * @param ignoreNonMatchingAttributes if true, documents lacking the attribute are kept too
     * @return set of documents with a given attribute/value
     */
    public List<IParserDocument> getChildDocumentsWithAttribute(String theAttributeName, String theAttributeValue, boolean ignoreNonMatchingAttributes, String... theElementNames);

    /**
     * Return names of all document children of the document
     *
     * @param theElementNames path
     * @return list of names or empty list if none can be found
     */
    public List<String> getChildAttributes(String... theElementNames);

    /**
     * Get a parser document child using the path and the attribute
     *
     * @param theAttributeName attribute name
     * @param theAttributeValue attribute value
     * @param theElementNames path
     * @return child document found or null if not found
     */
    public IParserDocument getDocumentWithAttribute(String theAttributeName, String theAttributeValue, String... theElementNames);

    /**
     * Get a parser document child using the path, the attribute and the case
     * ignore flag
     *
     * @param theAttributeName attribute name
     * @param theAttributeValue attribute value
     * @param caseIgnore ignore case when return the document
     * @param theElementNames path
     * @return child document found or null if not found
     */
    public IParserDocument getDocumentWithAttribute(String theAttributeName, String theAttributeValue, boolean caseIgnore, String... theElementNames);

    /**
     * Put a parser document using the path
     *
     * @param theDocument document
     * @param theNames path, the last element of the path provides the name of
     * the document if the document to be inserted does not exist at this time
     */
    public void putDocument(IParserDocument theDocument, String... theNames);

    /**
     * Remove a parser document using the path
     *
     * @param theNames path
     * @return true if the child document was found and removed
     */
    public boolean removeDocument(String... theNames);

    /**
     * Set documents at the given path
     *
     * @param theElementNames path
     * @param documents new documents to be set
     */
    public void setDocuments(List<IParserDocument> documents, String... theElementNames);

    /**
     * Get the names of the parser copy.
     * <p>
     * <b>This method is provided for performance reasons, do not use if not
     * necessary</b>
     *
     * @return values names
     */
    public List<String> getAttributes(String... theElementNames);

    /**
     * Get the values using the path
     * <p>
     * <b>This method is provided for performance reasons, do not use if not
     * necessary</b>
     *
     * @param theNames path
     * @return child document found or null if not found
     */
    public List<String> getValues(String... theNames);

    /**
     * Set values using the path
     * <p>
     * Values are not removed, just overwritten
     *
     * @param values values
     * @param theNames path
     */
    public void setValues(List<String> values, String... theNames);

    /**
     * Set names using the path
     * <p>
     * Names are not removed, just overwritten
     *
     * @param values values
     * @param theNames path
     */
    public void setAttributes(List<String> values, String... theNames);

    /**
     * Get a value using the path
     *
     * @param theNames path
     * @return child document found or null if not found
     */
    public String getValue(String... theNames);

    /**
     * Set value using the path
     *
     * @param theValue value
     * @param theNames path
     */
    public void putValue(String theValue, String... theNames);

    /**
     * Get lhe value of a complex property in a function result if the function
     * import cannot be detected. This methods detects this complex property and
     * returns its value.
     *
     * @param theNames path
     * @return child document found or null if not found
     */
    public String getFunctionImportComplexPropertyValue(String... theNames);

    /**
     * Set the element name using the path
     *
     * @param theElementName name of the element in which the name has to be
     * set, or the name of the whole document
     * @param theNames path
     */
    public void setElementName(String theElementName, String... theNames);

    /**
     * Return the element name of this document
     *
     * @return element name
     */
    public String getElementName();

    /**
     * Return attribute of element at path
     *
     * @param theNames attribute name and path
     * @return attribute or null if not found
     */
    public String getAttribute(String... theNames);

    /**
     * Returns true if the attribute could be removed. This function returns true
     * even if the attribute does not exist.
     *
     * @param theNames The function returns true even if the attribute does not
     * exist.
     *
     * @return true if the attribute was removed
     */
    public boolean removeAttribute(String... theNames);

    /**
     * Returns true if the attribute could be removed at all document levels!
     * This function returns true even if the attribute does not exist.
     *
     * @param theNames The function returns true even if the attribute does not
     * exist.
     *
     * @return true if the attribute was removed
     */
    public boolean removeAttributes(String... theNames);

    /**
     * Add attribute to element at path
     * <p>
     * An existing attribute with the same name is overwritten
     *
     * @param theNames attribute name and path
     * @param theValue attribute value
     */
    public void putAttribute(String theValue, String... theNames);

    /**
     * Return map with all children of the given document and their values if
     * not null or empty.
     *
     * @param theNames path
     * @return child document found or empty map if not found. The collection names are mapped to "multiplicatoin"
     * (e.g. "id/" --> "*").
     */
    public Map<String, String> getChildAttributeMap(String... theNames);

    /**
     * Create a copy of the parser instance. The copy is performed using the XML
     * document.
     *
     * @return new instance of this parser document with the same contents
     */
    public IParserDocument clone();

    /**
     * Return document as XML string
     *
     * @return document as XML string
     */
    public String toXMLString();

    /**
     * Various predefined EDM simple types.
     */
    public static enum EDMSIMPLETYPES {

        /**
         * EDM simple type names in upper case, compared against a type name after the EDM. prefix
         * has been removed.
         */
        BINARY,
        BOOLEAN,
        DATETIME,
        TIME,
        DATETIMEOFFSET,
        DECIMAL,
        FLOAT,
        DOUBLE,
        GUID,
        SBYTE,
        INT16,
        INT32,
        INT64,
        BYTE,
        STRING,
        SINGLE;
    }

    /**
     * EdmDateTime patterns
     * 
     * yyyy-MM-ddThh:mm:ss.fffffff[+|-]oooo
     */
    final static String[] EDMDATETIME_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm"};

    /**
     * EdmDateTimeOffset patterns
     * 
     * yyyy-MM-ddThh:mm:ss.fffffff[+|-]oooo
     */
    final static String[] EDMDATETIMEOFFSET_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS0000ZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS0000", "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm"};

    /**
     * Namespace URIs that are mapped to prefixes; getPrefixForUri looks up the prefix used for
     * each URI.
     */
    final static String XMLNS_APPLICATION_URI = "http://www.w3.org/2007/app";
    final static String XMLNS_ATOM_URI = "http://www.w3.org/2005/Atom";
    final static String XMLNS_METADATA_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    final static String XMLNS_DATASERVICES_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    final static String XMLNS_EDMX_URI = "http://schemas.microsoft.com/ado/2007/06/edmx";
    final static String XMLNS_EDM_URI = "http://schemas.microsoft.com/ado/2007/05/edm";
    final static String XMLNS_GENERICPLAYER_URI = "http://www.sap.com/Protocols/SAPData/GenericPlayer";
    final static String XMLNS_SAP_URI = "http://www.sap.com/Protocols/SAPData";
    /**
     * This map is static and mutable, and shared by all documents; it starts empty, and any change
     * is seen everywhere.
     */
    public static final Map<String, String> DEFAULT_PREFIXMAPPING = new HashMap<String, String>();
}
