/*
 * Describes a parsed collection: its link, identity, titles and semantics, boolean update, create,
 * delete, search and filter flags, display order, icons and links, with the element and attribute
 * names these are read from.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataCollection extends IParserDocument {

    static final String ATTRIBUTE_HREF = "href";
    static final String ELEMENT_COLLECTION = "collection";
    static final String ELEMENT_MEMBERTITLE = "member-title";
    static final String ATTRIBUTE_DISPLAYORDER = "display-order";
    static final String ATTRIBUTE_SEMANTICS = "semantics";
    static final String ATTRIBUTE_UPDATABLE = "updatable";
    static final String ATTRIBUTE_CREATABLE = "creatable";
    static final String ATTRIBUTE_DELETABLE = "deletable";
    static final String ATTRIBUTE_SEARCHABLE = "searchable";
    static final String ATTRIBUTE_FILTERABLE = "filterable";
    /**
     * Holds an attribute value, "search", rather than a name, unlike the constants around it.
     */
    static final String ATTRIBUTE_VALUE_REL_SEARCH = "search";
    static final String ELEMENT_LINK = "link";
    static final String ELEMENT_TITLE = "title";

    String getHref();

    String getId();

    String getMemberTitle();

    String getTitle();

    String getSemantics();

    boolean isUpdatable();

    boolean isCreatable();

    boolean isDeletable();

    boolean isSearchable();

    boolean isFilterable();

    List<IODataIcon> getIcons();

    List<IODataLink> getLinks();

    int getDisplayOrder();

    IODataLink getSearchLink();

    String getUrl();

    /**
     * This is the only setter here; every other method reads.
     */
    void setEntitySet(IODataEntitySet entitySet);

    IODataLink getSubscriptionLink();
}
