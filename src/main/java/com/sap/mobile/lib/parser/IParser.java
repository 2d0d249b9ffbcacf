package com.sap.mobile.lib.parser;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * General parser interface.
 * <p>
 * The parser interface currently reflects specific parser methods, e.g. the
 * method parseODataEntries is only applicable to instances based on the
 * OData specifications.
 */
public interface IParser {

    /**
     * Output formats for buildODataEntryRequestBody; pass one of these as formatType.
     */
    final static int FORMAT_XML = 1;
    final static int FORMAT_JSON = 2;

    /**
     * Enable parser performance log.
     * <p>
     * A parser performance log file on the configured SD card is
     * generated. If the file already existed, the file is deleted and
     * recreated.
     *
     * @param performanceLogEnabled false or true
     * @param context The context is required currently to find the SD card
     * path.
     */
    public void enableParserPerformanceLog(boolean performanceLogEnabled, Context context);

    /**
     * Parse Service Document.
     *
     * @param inputStream input stream object representing the data to be parsed
     * @return parsed Service Document
     * @throws ParserException general parser exception
     */
    public IODataServiceDocument parseODataServiceDocument(InputStream inputStream) throws ParserException;

    /**
     * Parse Service Document.
     *
     * @param inputString input string object representing the data to be parsed
     * @return parsed Service Document
     * @throws ParserException general parser exception
     */
    public IODataServiceDocument parseODataServiceDocument(String inputString) throws ParserException;

    /**
     * Parse OData feed.
     * <p>
     * This method is only applicable for the ODataProtocol.
     *
     * @param inputString input string object representing the data to be parsed
     * @param collectionUrl url representing the collection
     * @param schema OData schema
     * @return parsed IODataFeed
     * @throws ParserException general parser exception
     */
    public IODataFeed parseODataFeed(String inputString, String collectionUrl, IODataSchema schema) throws ParserException;

    /**
     * Parse OData feed.
     * <p>
     * This method is only applicable for the ODataProtocol.
     *
     * @param inputStream input stream object representing the data to be parsed
     * @param collectionUrl url representing the collection
     * @param schema OData schema
     * @return parsed IODataFeed
     * @throws ParserException general parser exception
     */
    public IODataFeed parseODataFeed(InputStream inputStream, String collectionUrl, IODataSchema schema) throws ParserException;

    /**
     * Parse OData schema.
     * <p>
     * This method is only applicable for the ODataProtocol.
     *
     * @param inputStream input stream object representing the data to be parsed
     * @param serviceDocument Service Document
     * @return parsed IODataSchema
     * @throws ParserException general parser exception
     */
    public IODataSchema parseODataSchema(InputStream inputStream, IODataServiceDocument serviceDocument) throws ParserException;

    /**
     * Parse OData schema.
     * <p>
     * This method is only applicable for the ODataProtocol.
     *
     * @param inputString input string object representing the data to be parsed
     * @param serviceDocument Service Document
     * @return parsed IODataSchema
     * @throws ParserException general parser exception
     */
    public IODataSchema parseODataSchema(String inputString, IODataServiceDocument serviceDocument) throws ParserException;

    /**
     * Parse OData entries.
     * In this method it is not required to pass a reference to the service document. Presently the IODataSchema
     * object given can be used for entity types with no service document reference.
     *
     * @param inputStream input stream object representing the data to be parsed
     * @param collectionId id of the collection used to parse the data
     * @param schema OData schema
     * @return get list of entries
     * @throws ParserException general parser exception
     */
    public List<IODataEntry> parseODataEntries(InputStream inputStream, String collectionId, IODataSchema schema) throws ParserException;

    /**
     * Parse OData entries
     * In this method it is not required to pass a reference to the service document. Presently the IODataSchema
     * object given can be used for entity types with no service document reference.
     *
     * @param inputString input string object representing the data to be parsed
     * @param collectionId id of the collection
     * @param schema OData schema object
     * @return parsed list of entries
     * @throws ParserException general parser exception
     */
    public List<IODataEntry> parseODataEntries(String inputString, String collectionId, IODataSchema schema) throws ParserException;

    /**
     * Parse functionImport result.
     * In this method it is not required to pass a reference to the service document. Presently the IODataSchema
     * object given can be used for entity types with no service document reference.
     *
     * @param inputString input string object representing the data to be parsed
     * @param functionImport OData function import which was used to produce the
     * result
     * @param schema OData schema object
     * @return parsed list of entries
     * @throws ParserException general parser exception
     */
    public List<IODataEntry> parseFunctionImportResult(String inputString, IODataFunctionImport functionImport, IODataSchema schema) throws ParserException;

    /**
     * Parse functionImport result.
     * In this method it is not required to pass a reference to the service document. Presently the IODataSchema
     * object given can be used for entity types with no service document reference.
     *
     * @param inputStream input stream object representing the data to be parsed
     * @param functionImport OData function import which was used to produce the
     * result
     * @param schema OData schema object
     * @return parsed list of entries
     * @throws ParserException general parser exception
     */
    public List<IODataEntry> parseFunctionImportResult(InputStream inputStream, IODataFunctionImport functionImport, IODataSchema schema) throws ParserException;

    /**
     * Parse OData error
     *
     * @param inputStream input stream object representing the data to be parsed
     * @return parsed IODataError
     * @throws ParserException general parser exception
     */
    public IODataError parseODataError(InputStream inputStream) throws ParserException;

    /**
     * Parse OData error
     *
     * @param inputString input string object representing the data to be parsed
     * @return parsed IODataError
     * @throws ParserException general parser exception
     */
    public IODataError parseODataError(String inputString) throws ParserException;

    /**
     * Parse OpenSearchDescription document
     *
     * @param inputStream input stream object representing the data to be parsed
     * @param search entity set title
     * @param serviceDoc service document
     * @return parsed IODataOpenSearchDescription
     * @throws ParserException general parser exception
     */
    public IODataOpenSearchDescription parseODataOpenSearchDescription(InputStream inputStream, String search, IODataServiceDocument serviceDoc) throws ParserException;

    /**
     * Parse OpenSearchDescription document
     *
     * @param inputString input string object representing the data to be parsed
     * @param search entity set title
     * @param serviceDoc service document
     * @return parsed IODataOpenSearchDescription
     * @throws ParserException general parser exception
     */
    public IODataOpenSearchDescription parseODataOpenSearchDescription(String inputString, String search, IODataServiceDocument serviceDoc) throws ParserException;

    /**
     * Parse the document given in the input string
     *
     * @param inputString
     * @return parsed OData document
     * @throws ParserException general exception
     */
    public IParserDocument parse(String inputString) throws ParserException;

    /**
     * Parse the document given in the input stream
     *
     * @param inputStream
     * @return parsed OData document
     * @throws ParserException general exception
     */
    public IParserDocument parse(InputStream inputStream) throws ParserException;

    /**
     * Create a proxy standard entry document as string using the given entry data
     *
     * @param entryData OData entry data
     * @return proxy standard entry document as string
     */
    public String buildODataEntryRequestBody(IODataEntry entryData, String collectionUrl, IODataSchema schema, int formatType);

    /**
     * Create an OData document
     *
     * @param oDataDocToBeBuilt OData document structure
     * @return OData document as string
     * 
     */
    public String buildODataDocument(IParserDocument oDataDocToBeBuilt);
}
