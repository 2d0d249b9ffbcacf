package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to represent an ATOM feed with entries, id, lastUpdated, title etc 
 *  
 */
public class ODataFeed implements IODataFeed
{
    
    private static final long serialVersionUID = 1L;
    
    private IODataLink deltaLink;
    private List<IODataLink> links;
    private List<IODataEntry> oDataEntries;
    private IParserDocument parsedDocument;
    private IODataSchema schema;
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getAuthor()
     */
    @Override
    public String getAuthor()
    {
        // Each accessor returns null until a parsed document has been set.
        return this.parsedDocument != null ? this.parsedDocument.getValue("author", "name") : null;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getDeletedEntries()
     */
    @Override
    public List<String> getDeletedEntries()
    {
        List<String> deletedEntries = null;
        if (this.parsedDocument != null)
        {
            // Each deleted entry contributes its ref attribute, in document order; the result is
            // null, not an empty list, when no document is set.
            List<IParserDocument> deletedEntryList = this.parsedDocument.getDocuments("at" + ':' + "deleted-entry");
            deletedEntries = new ArrayList<String>();
            for (IParserDocument deletedEntry : deletedEntryList)
            {
                deletedEntries.add(deletedEntry.getAttribute("ref"));
            }
        }
        return deletedEntries;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getDeltaLink()
     */
    @Override
    public IODataLink getDeltaLink()
    {
        // Needs both parsedDocument and a schema with a service document; unlike the other getters
        // this one is not null-guarded.
        List<IParserDocument> linkList = this.parsedDocument.getDocuments("atom" + ':' + "link");
        IODataLink resultLink = null;
        String baseUrl = this.getSchema().getServiceDocument().getBaseUrl();
        // Stops at the first link whose rel contains "delta"; otherwise the last link is returned
        for (IParserDocument link : linkList)
        {
            resultLink = new ODataLink((ParserDocument) link);
            // A link without a rel attribute is skipped; only the matching link gets its schema and
            // base URL set.
            if (resultLink.getRel() != null && resultLink.getRel().contains("delta"))
            {
                ((ODataLink) resultLink).setSchema(this.schema);
                ((ODataLink) resultLink).setBaseUrl(baseUrl);
                break;
            }
        }
        return resultLink;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getEntries()
     */
    @Override
    public List<IODataEntry> getEntries()
    {
        return this.oDataEntries;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getId()
     */
    @Override
    public String getId()
    {
        return this.parsedDocument != null ? this.parsedDocument.getValue("id") : null;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getLastUpdated()
     */
    @Override
    public String getLastUpdated()
    {
        return this.parsedDocument != null ? this.parsedDocument.getValue("updated") : null;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getLinks()
     */
    @Override
    public List<IODataLink> getLinks()
    {
        return this.links;
    }
    
    /**
     * Retrieve the schema
     * @return The schema
     */
    protected IODataSchema getSchema()
    {
        return this.schema;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#getTitle()
     */
    @Override
    public String getTitle()
    {
        return this.parsedDocument != null ? this.parsedDocument.getValue("title") : null;
    }
    
    /**
     * sets the Delta link
     * @param aDeltaLink DeltaLink of this feed
     */
    protected void setDeltaLink(IODataLink aDeltaLink)
    {
    	this.deltaLink = aDeltaLink;
    	// Replaces any previously parsed document with a new feed holding only the delta link, so
    	// id, title, author and updated then come from that bare feed.
    	this.parsedDocument = new ParserDocument("atom:feed");
    	parsedDocument.putDocument(this.deltaLink);
    }
    
    /**
     * Sets the entries
     * @param entries The entries
     */
    protected void setEntries(List<IODataEntry> entries)
    {
        this.oDataEntries = entries;
    }
    
    /**
     * Sets the links
     * @param links The links
     */
    protected void setLinks(List<IODataLink> links)
    {
        this.links = links;
    }
    
    /**
     * Sets the parsed document
     * @param document The parsed document
     */
    protected void setParsedDocument(IParserDocument document)
    {
        this.parsedDocument = document;
    }
    
    /**
     * Sets the Schema
     * @param schema The schema
     */
    protected void setSchema(IODataSchema schema)
    {
        this.schema = schema;
    }
    
    /**
     * @see com.sap.mobile.lib.parser.IODataFeed#toXMLString()
     */
    @Override
    public String toXMLString()
    {
        // Throws NullPointerException when no document has been set.
        return this.parsedDocument.toXMLString();
    }
}
