/*
 * Represents one collection of a service document. It is backed either by an app:collection
 * document, whose href, title, links and sap: flags are read through prefix-mapped attribute and
 * child names, or, when built from a name alone, by that name as its href. baseUrl comes from
 * setBaseUrl or read and is handed to every link returned; getUrl also combines it with the href.
 * write stores baseUrl after the document state, and read restores it in the same order.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ODataCollection extends ParserDocument implements IODataCollection {

    private static final long serialVersionUID = -8196002621053814850L;
    protected String baseUrl;
    protected String collectionName;
    protected boolean isJson;

    public ODataCollection() {
        super(prefixMapping.get("http://www.w3.org/2007/app")
            + ":collection");
    }

    public ODataCollection(ParserDocument document) {
        super(document);
    }

    /**
     * JSON form: the name serves as href and id, and no document type is passed on. isJson is set
     * only here, so instances from the other constructors read the href attribute.
     */
    public ODataCollection(String collectionName) {
        this.collectionName = collectionName;
        isJson = true;
    }

    protected ODataCollection(int[] mapIds, String[] valueList) {
        super(mapIds, valueList);
    }

    /**
     * Reads the GenericPlayer display-order attribute as an int; a missing or non-numeric value
     * makes parseInt throw, and the result then stays 0.
     */
    @Override
    public int getDisplayOrder() {
        int result = 0;
        try {
            result = Integer.parseInt(getAttribute(
                prefixMapping.get("http://www.sap.com/Protocols/SAPData/GenericPlayer")
                + ":display-order"));
        } catch (Exception exc) {
            // do nothing and report initial value.
        }
        return result;
    }

    @Override
    public String getHref() {
        return isJson ? collectionName : getAttribute("href");
    }

    @Override
    public List<IODataIcon> getIcons() {
        List<IParserDocument> myList =
            getDocuments(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":icon");
        List<IODataIcon> documents = new ArrayList<IODataIcon>();
        for (IParserDocument doc : myList) {
            documents.add(new ODataIcon((ParserDocument) doc));
        }
        return documents;
    }

    @Override
    public String getId() {
        String result = getHref();
        if (result.contains("://")) {
            int pos = result.lastIndexOf('/');
            if ((pos > -1) && (pos < result.length() - 1)) {
                result = result.substring(pos + 1);
            }
        }
        return result;
    }

    /**
     * Every link is wrapped afresh and given this collection's baseUrl.
     */
    @Override
    public List<IODataLink> getLinks() {
        List<IParserDocument> myList =
            getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom")
                + ":link");
        List<IODataLink> documents = new ArrayList<IODataLink>();
        for (IParserDocument doc : myList) {
            ODataLink tmpLink = new ODataLink((ParserDocument) doc);
            tmpLink.setBaseUrl(baseUrl);
            documents.add(tmpLink);
        }
        return documents;
    }

    @Override
    public String getMemberTitle() {
        return getValue(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
            + ":member-title");
    }

    /**
     * Returns the first Atom link whose rel is exactly "search", with baseUrl applied, or null if
     * there is none.
     */
    @Override
    public IODataLink getSearchLink() {
        ODataLink searchLink = null;
        List<IParserDocument> myList =
            getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom")
                + ":link");
        for (IParserDocument doc : myList) {
            ODataLink link = new ODataLink((ParserDocument) doc);
            String linkRel = link.getRel();
            if ((linkRel != null) && "search".equals(linkRel)) {
                searchLink = link;
                searchLink.setBaseUrl(baseUrl);
                break;
            }
        }
        return searchLink;
    }

    @Override
    public String getSemantics() {
        return getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
            + ":semantics");
    }

    /**
     * Takes the first link whose rel ends with "rel#subscribe", so a full rel URI ending in that
     * fragment also matches.
     */
    @Override
    public IODataLink getSubscriptionLink() {
        ODataLink subscriptionLink = null;
        List<IParserDocument> myList =
            getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom")
                + ":link");
        for (IParserDocument doc : myList) {
            ODataLink link = new ODataLink((ParserDocument) doc);
            String linkRel = link.getRel();
            if ((linkRel != null) && linkRel.endsWith("rel#subscribe")) {
                subscriptionLink = link;
                subscriptionLink.setBaseUrl(baseUrl);
                break;
            }
        }
        return subscriptionLink;
    }

    @Override
    public String getTitle() {
        return getValue(prefixMapping.get("http://www.w3.org/2005/Atom")
            + ":title");
    }

    @Override
    public String getUrl() {
        return resolveUrl(baseUrl, getHref());
    }

    /**
     * Flags default to true: only an attribute equal to "false", in any letter case, gives false,
     * and anything else, including no value, counts as true. The four flags below follow the same
     * rule.
     */
    @Override
    public boolean isCreatable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":creatable")));
    }

    @Override
    public boolean isDeletable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":deletable")));
    }

    @Override
    public boolean isFilterable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":filterable")));
    }

    @Override
    public boolean isSearchable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":searchable")));
    }

    @Override
    public boolean isUpdatable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":updatable")));
    }

    /**
     * Reads the document state first and then one line holding baseUrl, mirroring write; a baseUrl
     * that was written as null comes back as "".
     */
    @Override
    public void read(BufferedReader reader) throws PersistenceException {
        super.read(reader);
        BufferedReader myReader = new BoundedBufferedReader(reader);
        try {
            baseUrl = myReader.readLine();
        } catch (IOException exc) {
            throw new PersistenceException(exc);
        }
    }

    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Copies the entity set's searchable, deletable, updatable and creatable flags as
     * "true"/"false" attributes, so the matching is* methods here then report the entity set's
     * values.
     */
    @Override
    public void setEntitySet(IODataEntitySet entitySet) {
        if (entitySet == null) {
            throw new IllegalArgumentException(
                "Argument 'entitySet' must not be null");
        }
        putAttribute(Boolean.toString(entitySet.isSearchable()),
            prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":searchable");
        putAttribute(Boolean.toString(entitySet.isDeletable()),
            prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":deletable");
        putAttribute(Boolean.toString(entitySet.isUpdatable()),
            prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":updatable");
        putAttribute(Boolean.toString(entitySet.isCreatable()),
            prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":creatable");
    }

    @Override
    public void write(BufferedWriter writer) throws PersistenceException {
        super.write(writer);
        try {
            // Writes baseUrl after the super state so read can restore it; a null baseUrl is
            // written as "".
            writer.write(baseUrl != null ? baseUrl : "");
            writer.newLine();
        } catch (IOException exc) {
            throw new PersistenceException(exc);
        }
    }
}
