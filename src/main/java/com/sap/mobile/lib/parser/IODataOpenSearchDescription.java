package com.sap.mobile.lib.parser;

import java.io.Serializable;
import java.util.List;

/**
 * Class for OData OpenSearchDescription documents. This class does
 * currently not support templates.
 *
 */
public interface IODataOpenSearchDescription extends IParserDocument, Serializable {

    /**
     * Element names of an OpenSearchDescription document; each is matched case sensitively against
     * the XML.
     */
    final static String ELEMENT_OPENSEARCHDESCRIPTION = "OpenSearchDescription";
    final static String ELEMENT_DESCRIPTION = "Description";
    final static String ELEMENT_SHORTNAME = "ShortName";
    /**
     * Each Url element is exposed as an IODataURL through getUrls.
     */
    final static String ELEMENT_URL = "Url";

    /**
     * Return the description of the OpenSearchDescription document
     * @return description, if not available the short name
     */
    public String getDescription();

    /**
     * Return the short name of the OpenSearchDescription document
     * @return short name, if not available null
     */
    public String getShortName();

    /**
     * Return all URL elements in a list
     * @return List of Urls or null if none exist
     */
    public List<IODataURL> getUrls();
}
