package com.sap.mobile.lib.parser;

import java.util.List;

/**
 * Parsed feed: its entries, the identifiers of deleted entries, and its links, including the delta
 * link.
 */
public interface IODataFeed {

    static final String ELEMENT_LINK = "link";

    // Feed id
    String getId();

    // Feed title
    String getTitle();

    String getLastUpdated();

    // List of entries
    List<IODataEntry> getEntries();

    // List of identifiers of deleted entries
    List<String> getDeletedEntries();

    List<IODataLink> getLinks();

    String getAuthor();

    /**
     * The delta link is used to fetch only what has changed since this feed.
     */
    IODataLink getDeltaLink();

    /**
     * Serializes the feed back into XML.
     */
    String toXMLString();
}
