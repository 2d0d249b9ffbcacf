package com.sap.mobile.lib.parser;

import java.util.List;

/**
 * Parser class for OData workspace collections.
 *
 */
public interface IODataWorkspace extends IParserDocument {

    /**
     * Element and attribute names used to read a workspace in the service document.
     */
    final static String ELEMENT_WORKSPACE = "workspace";
    final static String ELEMENT_TITLE = "title";
    final static String ATTRIBUTE_SEMANTICS = "semantics";

    /**
     * Get list of collections belonging to the workspace
     *
     * @return List of collections
     */
    public List<IODataCollection> getCollections();

    /**
     * Return the semantics of a workspace
     *
     * @return semantics or null if not found
     */
    public String getSemantics();

    /**
     * Return workspace title
     *
     * @return title or null if not found
     */
    public String getTitle();
}
