package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Parsed service document: its workspaces and collections, with the schema and OpenSearch descriptions set on it.
 */
@Deprecated
public interface ISDMODataServiceDocument extends ISDMParserDocument {

	String getSchemaUrl();

	String getBaseUrl();

	String getLanguage();

	String getEtag();

	/**
	 * Collections of every workspace together, in one list.
	 */
	List<ISDMODataCollection> getAllCollections();

	List<ISDMODataWorkspace> getWorkspaces();

	ISDMODataSchema getSchema();

	void setSchema(ISDMODataSchema schema);

	/**
	 * Looked up by the collection id it was set under with setOpenSearchDescription.
	 */
	ISDMODataOpenSearchDescription getOpenSearchDescription(String collectionId);

	void setOpenSearchDescription(String collectionId, ISDMODataOpenSearchDescription openSearchDescription);
}
