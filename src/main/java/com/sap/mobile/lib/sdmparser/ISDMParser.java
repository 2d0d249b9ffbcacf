package com.sap.mobile.lib.sdmparser;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * Interface definition for OData content parsers.
 */
@Deprecated
public interface ISDMParser {

	/**
	 * Parses XML content and returns root of the parser document.
	 * 
	 * @param xmlString
	 *            the XML content
	 * @return the root of the parser document
	 * @throws SDMParserException
	 *             if an Exception occurs during parsing of the XML.
	 */
	ISDMParserDocument parseXML(String xmlString) throws SDMParserException;

	/**
	 * Parses XML content and returns root of the parser document.
	 * 
	 * @param xmlInputStream
	 *            the XML content
	 * @return the root of the parser document
	 * @throws SDMParserException
	 *             if an Exception occurs during parsing of the XML.
	 */
	ISDMParserDocument parseXML(InputStream xmlInputStream) throws SDMParserException;

	/**
	 * Parses XML content and returns {@link ISDMODataServiceDocument} object.
	 * 
	 * @param xmlString
	 *            the XML content
	 * @return {@link ISDMODataServiceDocument} object
	 * @throws SDMParserException
	 *             when parsing goes wrong.
	 */
	ISDMODataServiceDocument parseSDMODataServiceDocumentXML(String xmlString) throws SDMParserException;

	/**
	 * Parses XML content and returns {@link ISDMODataServiceDocument} object.
	 * 
	 * @param xmlInputStream
	 *            the XML InputStream
	 * @return {@link ISDMODataServiceDocument} object
	 * @throws SDMParserException
	 *             when parsing goes wrong.
	 */
	ISDMODataServiceDocument parseSDMODataServiceDocumentXML(InputStream xmlInputStream) throws SDMParserException;

	/**
	 * Parses XML content and returns {@link ISDMODataSchema} object.
	 * 
	 * @param xmlString
	 *            the XML content
	 * @return {@link ISDMODataSchema} object.
	 * @exception SDMParserException
	 *                when anything goes wrong while parsing.
	 * @param serviceDocument
	 *            the Service Document of the schema being parsed.
	 */
	ISDMODataSchema parseSDMODataSchemaXML(String xmlString, ISDMODataServiceDocument serviceDocument)
			throws SDMParserException;

	/**
	 * Parses XML content and returns {@link ISDMODataSchema} object.
	 * 
	 * @param xmlInputStream
	 *            the XML Input stream
	 * @return {@link ISDMODataSchema} object.
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 * @param serviceDocument
	 *            the Service Document of the schema being parsed.
	 */
	ISDMODataSchema parseSDMODataSchemaXML(InputStream xmlInputStream, ISDMODataServiceDocument serviceDocument)
			throws SDMParserException;

	/**
	 * Parses XML content and returns {@link ISDMODataOpenSearchDescription}
	 * 
	 * @param xmlString
	 *            the XML content
	 * @param aResourcePath
	 *            the OData resource path
	 * @param serviceDocument
	 *            the Service Document associated with the search description
	 *            document XML
	 * @return {@link ISDMODataOpenSearchDescription}
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 * @see ISDMODataOpenSearchDescription
	 */
	ISDMODataOpenSearchDescription parseSDMODataOpenSearchDescriptionXML(String xmlString, String aResourcePath,
			ISDMODataServiceDocument serviceDocument) throws SDMParserException;

	/**
	 * Parses XML content and returns {@link ISDMODataOpenSearchDescription}
	 * 
	 * @param xmlInputStream
	 *            the XML InputStream.
	 * @param aResourcePath
	 *            the OData resource path
	 * @param serviceDocument
	 *            the Service Document associated with the search description
	 *            document XML
	 * @return {@link ISDMODataOpenSearchDescription}
	 * @throws SDMParserException
	 *             if anything goes wrong while parsing.
	 * @see ISDMODataOpenSearchDescription
	 */
	ISDMODataOpenSearchDescription parseSDMODataOpenSearchDescriptionXML(InputStream xmlInputStream,
			String aResourcePath, ISDMODataServiceDocument serviceDocument) throws SDMParserException;

	/**
	 * Parses XML content and returns a {@link List}&lt;{@link ISDMODataEntry}
	 * &gt; object.
	 * 
	 * @param xmlString
	 *            The XML string of an OData feed request.
	 * @param collectionId
	 *            the Collection Identifier to which the OData entries belong.
	 * @param schema
	 *            The OData Schema to which the entries belong.
	 * @return a {@link List}&lt;{@link ISDMODataEntry} &gt; object
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 */
	List<ISDMODataEntry> parseSDMODataEntriesXML(String xmlString, String collectionId, ISDMODataSchema schema)
			throws SDMParserException;

	/**
	 * Parses XML content and returns a {@link List}&lt;{@link ISDMODataEntry}
	 * &gt; object.
	 * 
	 * @param xmlInputStream
	 *            The XML InputStream of an OData feed request.
	 * @param collectionId
	 *            the Collection Identifier to which the OData entries belong.
	 * @param schema
	 *            The OData Schema to which the entries belong.
	 * @return a {@link List}&lt;{@link ISDMODataEntry} &gt; object
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 */
	List<ISDMODataEntry> parseSDMODataEntriesXML(InputStream xmlInputStream, String collectionId,
			ISDMODataSchema schema) throws SDMParserException;

	/**
	 * Parses Function Import result content and returns a {@link List}
	 * &lt;{@link ISDMODataEntry}&gt; object.
	 * 
	 * @param xmlString
	 *            The content of a Function Import request.
	 * @param paramInfo
	 *            the OData Function Import Information object.
	 * @param schema
	 *            The OData Schema to which the entries belong.
	 * @return a {@link List}&lt;{@link ISDMODataEntry} &gt; object
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 */
	List<ISDMODataEntry> parseFunctionImportResultXML(final String xmlString, final ISDMODataFunctionImport paramInfo,
			final ISDMODataSchema schema) throws SDMParserException;

	/**
	 * Parses Function Import result content and returns a {@link List}
	 * &lt;{@link ISDMODataEntry}&gt; object.
	 * 
	 * @param inputStream
	 *            The stream of a Function Import request.
	 * @param paramInfo
	 *            the OData Function Import Information object.
	 * @param schema
	 *            The OData Schema to which the entries belong.
	 * @return a {@link List}&lt;{@link ISDMODataEntry} &gt; object
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 */
	List<ISDMODataEntry> parseFunctionImportResultXML(final InputStream inputStream,
			final ISDMODataFunctionImport paramInfo, final ISDMODataSchema schema) throws SDMParserException;

	/**
	 * Parses Error content and returns a {@link ISDMODataError} object.
	 * 
	 * @param xmlString
	 *            The XML string of an OData Error.
	 * 
	 * @return a {@link ISDMODataError} object
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 */
	ISDMODataError parseSDMODataErrorXML(String xmlString) throws SDMParserException;

	/**
	 * Parses Error content and returns a {@link ISDMODataError} object.
	 * 
	 * @param inputStream
	 *            The stream of an OData Error.
	 * 
	 * @return a {@link ISDMODataError} object
	 * @throws SDMParserException
	 *             when anything goes wrong while parsing.
	 */
	ISDMODataError parseSDMODataErrorXML(InputStream inputStream) throws SDMParserException;

	/**
	 * Builds a String OData XML document read from the parser document passed
	 * in.
	 * 
	 * @param parserDocument
	 *            the parser document to be built
	 * @return a String XML document.
	 */
	String buildSDMODataDocumentXML(ISDMParserDocument parserDocument);

	/**
	 * Builds a String XML document read from the {@link ISDMODataEntry} passed
	 * in.
	 * 
	 * @param sdmodataEntry
	 *            the OData Entry to which an OData Atom XML is to be built
	 * @return a String XML document.
	 */
	String buildSDMODataEntryXML(ISDMODataEntry sdmodataEntry);

	/**
	 * Builds an OData JSON from the {@link ISDMODataEntry} passed in.
	 * 
	 * @param sdmodataEntry
	 *            the OData Entry to which an OData JSON is to be built
	 * @param resourcePath
	 *            the OData URL resource path.
	 * @param schema
	 *            the OData Schema to which the Entry belongs.
	 * @return a String OData JSON.
	 */
	String buildSDMODataEntryJson(ISDMODataEntry sdmodataEntry, String resourcePath, ISDMODataSchema schema);

	/**
	 * Enables or disables the parser performance log.
	 * 
	 * @param enable
	 *            whether the performance log is enabled.
	 * @param context
	 *            the context.
	 */
	void enableParserPerformanceLog(boolean enable, Context context);
}
