package com.sap.mobile.lib.parser;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One parsed feed entry: its Atom fields, its property values, its cache state and its links.
 */
public interface IODataEntry extends IParserDocument {

    public static final String ELEMENT_ENTRY = "entry";
    public static final String ELEMENT_TITLE = "title";
    public static final String ELEMENT_SUMMARY = "summary";
    public static final String ELEMENT_UPDATED = "updated";
    public static final String ELEMENT_AUTHOR = "author";
    public static final String ELEMENT_NAME = "name";
    public static final String ELEMENT_LINK = "link";
    public static final String ELEMENT_CATEGORY = "category";
    public static final String ELEMENT_CONTENT = "content";
    public static final String ELEMENT_PROPERTIES = "properties";
    public static final String ATTRIBUTE_SEMANTICS = "semantics";
    /**
     * A single space separates the levels of a nested property path.
     */
    static final String PROPERTY_LEVEL_SEPARATOR = " ";
    static final String ATTRIBUTE_TERM = "term";
    static final String ATTRIBUTE_VALUE_SEMANTICS_ACTION = "action";

    String getId();

    void putId(String id);

    // get entry <title>
    String getTitle();

    // get entry <summary>
    String getSummary();

    // Get entry <updated>
    Date getLastUpdated();

    // get entry <author><name>
    String getAuthorName();

    // Get entry self <link>
    IODataLink getSelfLink();

    // set entry <title>
    void setTitle(String title);

    // set entry <summary>
    void setSummary(String summary);

    // Set entry <author><name>
    void setAuthorName(String authorName);

    // Get the EntitySet name for this entry
    String getCollectionId();

    // set the entitySet name for this entry
    void setCollectionId(String name);

    void putContentType(String contentType);

    // return true if the entry is local
    boolean getIsLocal();

    // Marks the entry to be local
    void setIsLocal(boolean value);

    IODataLink getSubscriptionLink();

    IParserDocument getPropertiesDocument();

    // Get a Map of the key properties of the entry, Key names are property
    // names, Values are property values
    Map<String, String> getKeyPropertyValues();

    /**
     * The path is given as varargs, one name per level. Example: ("Address", "City") reads City
     * inside Address.
     */
    String getPropertyValue(String... ppath);

    <T> T getPropertyValueParsed(String... ppath);

    void putMediaSrc(String src);

    String getContentType();

    String getMediaSrc();

    void putPropertyValue(String name, String value);

    /**
     * Puts a property value, marking whether it is a fixed value
     *
     * @param name
     * @param value
     * @param epmFixedValue
     */
    void putPropertyValue(String name, String value, boolean epmFixedValue);

    /**
     * Stores a complex property from several values passed as varargs.
     */
    void putComplexPropertyValue(String name, String... values);

    void setSchema(IODataSchema schema);

    IODataSchema getSchema();

    String getEtag();

    // Get the properties of the entry
    List<IODataProperty> getPropertiesData();

    List<IODataProperty> getPropertiesDataWithAttribute(String descAttribute, String namespaceUri);

    /**
     * When allowToQuerySchemaToo is set, the search may look in the schema as well as in the
     * entry.
     */
    List<IODataProperty> getPropertiesDataWithAttribute(String attribute, String namespaceUri, boolean allowToQuerySchemaToo);

    List<IODataProperty> getSAPSearchablePropertiesData();

    List<IODataProperty> getGPVisibleInDetailPropertiesData();

    List<IODataProperty> getGPVisibleInListPropertiesData();

    List<IODataProperty> getGPUseInSearchPropertiesData();

    /**
     * Tells whether the cached copy was updated, deleted or inserted; the cache timestamp below
     * goes with it.
     */
    cacheState getCachestate();

    void setCachestate(cacheState state);

    Long getCacheTimestamp();

    void setCacheTimestamp(Long value);

    List<IODataIcon> getIcons();

    List<IODataLink> getActionLinks();

    List<IODataLink> getRelatedDataLinks();

    String getFilterUrl();

    List<IODataLink> getLinks();

    Map<String, String> getPropertyValues();

    /**
     * Returns one value for each path, in the order the paths are given.
     */
    List<String> getPropertyValues(List<String[]> paths);

    enum cacheState {
        Updated, Deleted, Inserted
    }
}
