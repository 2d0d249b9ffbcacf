package com.sap.mobile.lib.parser;

import java.util.List;

/**
 * Parser class for OData Service Documents. This class as well contains the
 * OpenSearchDescription documents which can be obtained for the Service Document.
 *
 */
public interface IODataServiceDocument extends IParserDocument {

    /**
     * $metadata Url Suffix
     */
    final static String URL_SUFFIX_METADATA = "$metadata";

    /**
     * Element names of an Atom service document: service holds workspaces, and each workspace
     * holds collections.
     */
    final static String ELEMENT_SERVICE = "service";
    final static String ELEMENT_WORKSPACE = "workspace";
    final static String ELEMENT_COLLECTION = "collection";
    /**
     * Attributes with the xml: prefix; getBaseUrl and getLanguage return null when they are
     * missing.
     */
    final static String ATTRIBUTE_BASE = "xml:base";
    final static String ATTRIBUTE_LANG = "xml:lang";

    /**
     * Get metadata Url
     *
     * @return metadata Url
     */
    public String getSchemaUrl();

    /**
     * Get base Url
     *
     * @return base Url or null if none exists
     */
    public String getBaseUrl();

    /**
     * Get language
     *
     * @return language or null if none exists
     */
    public String getLanguage();

    /**
     * Get Etag
     *
     * @return etag or null if none exists
     */
    public String getEtag();

    /**
     * Get list of all collections without regarding the workspace
     *
     * @return List of all collections
     */
    public List<IODataCollection> getAllCollections();

    /**
     * Get list of workspaces
     *
     * @return List of workspaces
     */
    public List<IODataWorkspace> getWorkspaces();

    /**
     * Return OData schema for the service document. The schema is downloaded as
     * part of the service document initialization.
     *
     * @return OData schema.
     */
    public IODataSchema getSchema();

    /**
     * Set OData schema for the service document. The schema is downloaded as
     * part of the service document initialization.
     *
     * @param schema OData schema.
     */
    public void setSchema(IODataSchema schema);

    /**
     *
     * @param entitySetName entity set name
     * @return get open search description for entity Set name
     */
    public IODataOpenSearchDescription getOpenSearchDescription(String entitySetName);

    /**
     * Store the OpenSearchDescription for an entity set under its name, so
     * getOpenSearchDescription can find it later under the same key.
     */
    public void setOpenSearchDescription(String entitySetName, IODataOpenSearchDescription openSearchDescription);

}
