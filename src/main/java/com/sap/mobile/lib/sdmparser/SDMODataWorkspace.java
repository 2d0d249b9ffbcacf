/*
 * Wraps a parsed AtomPub workspace element, read through the SDMParserDocument base: it exposes
 * the workspace title, the semantics attribute and its child collection elements. Qualified names
 * are built by looking up the prefix registered in prefixMapping for each namespace URI and
 * appending the local name. getCollections hands the stored base URL to every collection it
 * creates, so setBaseUrl has to run first for collections to receive it.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SDMODataWorkspace extends SDMParserDocument implements ISDMODataWorkspace {

    protected String                baseUrl;

    protected SDMODataWorkspace(int[] routes, String[] values) {
        super(routes, values);
    }

    public SDMODataWorkspace() {
        // Names the new element with the prefix registered for the AtomPub namespace.
        super(prefixMapping.get("http://www.w3.org/2007/app") + ":workspace");
    }

    public SDMODataWorkspace(SDMParserDocument document) {
        super(document);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.sdmparser.ISDMODataWorkspace#getCollections()
     */
    public List<ISDMODataCollection> getCollections() {
        List<ISDMParserDocument> documents = getDocuments(prefixMapping.get("http://www.w3.org/2007/app") + ":collection");
        List<ISDMODataCollection> collections = new ArrayList<ISDMODataCollection>();
        ISDMODataCollection collection;
        for (ISDMParserDocument document : documents) {
            collection = new SDMODataCollection((SDMParserDocument) document);
            ((SDMODataCollection) collection).setBaseUrl(baseUrl);
            collections.add(collection);
        }
        return collections;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.sdmparser.ISDMODataWorkspace#getSemantics()
     */
    public String getSemantics() {
        return getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":semantics");
    }

    /*
     * (non-Javadoc)
     * @see com.sap.mobile.lib.sdmparser.ISDMODataWorkspace#getTitle()
     */
    public String getTitle() {
        return getValue(prefixMapping.get("http://www.w3.org/2005/Atom") + ":title");
    }

    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
