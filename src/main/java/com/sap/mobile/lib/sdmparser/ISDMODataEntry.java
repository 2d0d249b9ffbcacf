package com.sap.mobile.lib.sdmparser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface definition for objects that hold the parsed Atom data of an OData
 * Entry.
 */
@Deprecated
public interface ISDMODataEntry extends ISDMParserDocument, Serializable {

	/******************************************************************************
	 * XML OData Entry Node Names
	 ******************************************************************************/

	public static final String ELEMENT_AUTHOR = "author";

	public static final String ELEMENT_CATEGORY = "category";

	public static final String ELEMENT_CONTENT = "content";

	public static final String ELEMENT_ENTRY = "entry";

	public static final String ELEMENT_LINK = "link";

	public static final String ELEMENT_NAME = "name";

	public static final String ELEMENT_PROPERTIES = "properties";

	public static final String ELEMENT_SUMMARY = "summary";

	public static final String ELEMENT_TITLE = "title";

	public static final String ELEMENT_UPDATED = "updated";

	/******************************************************************************
	 * Attribute names
	 ******************************************************************************/

	public static final String ATTRIBUTE_TERM = "term";

	public static final String ATTRIBUTE_SEMANTICS = "semantics";

	public static final String ATTRIBUTE_VALUE_SEMANTICS_ACTION = "action";

	/**
	 * Separator used when property path levels are joined into one string, for example "Address
	 * City".
	 */
	public static final String PROPERTY_LEVEL_SEPARATOR = " ";

	/******************************************************************************
	 * Collection getters
	 ******************************************************************************/

	/**
	 * Returns the reference to the OData Schema to which the entry belongs.
	 * 
	 * @return {@link ISDMODataSchema}
	 */
	public ISDMODataSchema getSchema();

	/**
	 * Returns a {@link List} containing the property nodes of the entry.
	 * 
	 * @return {@link List} of {@link ISDMODataProperty}
	 */
	public List<ISDMODataProperty> getPropertiesData();

	/**
	 * Returns a {@link ISDMParserDocument} containing the &lt;properties/&gt; node of current entry
	 */
	public ISDMParserDocument getPropertiesDocument();

	/**
	 * Returns a {@link List} with all SAP Searchable Properties.
	 * 
	 * @return {@link List} of {@link ISDMODataProperty}
	 */
	List<ISDMODataProperty> getSAPSearchablePropertiesData();

	/**
	 * Returns the {@link ISDMODataProperty} list containing all GP Search
	 * Properties
	 * 
	 * @return {@link List}
	 */
	public List<ISDMODataProperty> getGPUseInSearchPropertiesData();

	/**
	 * Returns the {@link ISDMODataProperty} list containing all GP Visible In
	 * List Properties
	 * 
	 * @return {@link List}
	 */
	public List<ISDMODataProperty> getGPVisibleInListPropertiesData();

	/**
	 * Returns the {@link ISDMODataProperty} list containing all GP Visible In
	 * Detail Properties
	 * 
	 * @return {@link List}
	 */
	public List<ISDMODataProperty> getGPVisibleInDetailPropertiesData();

	/**
	 * Returns a {@link Map}&lt;{@link String}, {@link String}&gt; with all key
	 * fields Property names as keys and the property values as values.
	 * 
	 * @return {@link Map} with all key fields Property names as keys and the
	 *         property values as values
	 */
	Map<String, String> getKeyPropertyValues();

	/**
	 * Returns a {@link List} with {@link ISDMODataLink} objects.
	 * 
	 * @return A {@link List} with {@link ISDMODataLink} objects.
	 */
	List<ISDMODataLink> getLinks();

	/**
	 * Returns the properties with an attribute that matches.
	 * 
	 * @param attributeName
	 *            the attribute name
	 * @param attributeValue
	 *            the attribute value
	 * @return {@link List} of {@link ISDMODataProperty}
	 */
	List<ISDMODataProperty> getPropertiesDataWithAttribute(String attributeName, String attributeValue);

	/**
	 * Returns the {@link ISDMODataLink} list containing all RelatedData link nodes
	 * 
	 * @return {@link List}
	 */
	public List<ISDMODataLink> getRelatedDataLinks();

	/**
	 * Returns the {@link ISDMODataLink} list containing all ActionLinks link nodes
	 * 
	 * @return {@link List}
	 */
	public List<ISDMODataLink> getActionLinks();

	/**
	 * Returns the property values for each of the given property paths.
	 * 
	 * @return the {@link String} list holding the property values for each of the property paths
	 */
	public List<String> getPropertyValues(List<String[]> prop);

	/**
	 * The name parts form a path, so a nested property is addressed by its complex property name
	 * followed by its sub-property name.
	 */
	public String getPropertyValue(String... name);

	/**
	 * The result type is inferred at the call site, so a mismatched target type fails only when
	 * the caller assigns the value.
	 */
	public <T> T getPropertyValueParsed(String... name);

	/**
	 * Returns the properties with an attribute that matches, optionally ignoring case.
	 * 
	 * @param attributeName
	 *            the attribute name
	 * @param attributeValue
	 *            the attribute value
	 * @param ignoreCase
	 *            whether the value comparison ignores case
	 * @return {@link List} of {@link ISDMODataProperty}
	 */
	List<ISDMODataProperty> getPropertiesDataWithAttribute(String attributeName, String attributeValue,
			boolean ignoreCase);

	/******************************************************************************
	 * Entry level getters
	 ******************************************************************************/

	Map<String, String> getPropertyValues();

	/**
	 * Returns the &lt;id/&gt; data for the current OData Entry.
	 * 
	 * @return the &lt;id/&gt; data for the current OData Entry as a
	 *         {@link String}
	 */
	public String getId();

	/**
	 * Returns the &lt;title/&gt; element text.
	 * 
	 * @return the &lt;title/&gt; element text as a {@link String}
	 */
	public String getTitle();

	/**
	 * Returns the last updated data.
	 * 
	 * @return {@link Date}
	 */
	public Date getLastUpdated();

	/**
	 * Returns the &lt;summary/&gt; element text.
	 * 
	 * @return the &lt;summary/&gt; element text as a {@link String}
	 */
	public String getSummary();

	/**
	 * Returns the author &lt;name/&gt; of the current entry.
	 * 
	 * @return the &lt;name/&gt; text as a {@link String}
	 */
	public String getAuthorName();

	/**
	 * Returns the Collection Identifier that the entry belongs to.
	 * 
	 * @return the Collection Identifier as a {@link String}
	 */
	public String getCollectionId();

	/**
	 * Returns the filter URL.
	 * 
	 * @return the filter URL as a {@link String}
	 */
	public String getFilterUrl();

	/**
	 * Returns the etag data for the current OData Entry.
	 * 
	 * @return the etag data for the current OData Entry as a
	 *         {@link String}
	 */
	public String getEtag();

	/**
	 * Returns TRUE if the current entry has been created locally.
	 * 
	 * @return TRUE if the current entry has been created locally.
	 */
	public boolean getIsLocal();

	/******************************************************************************
	 * Links getters
	 ******************************************************************************/

	/**
	 * Returns the &lt;link rel="self"/&gt; data.
	 * 
	 * @return {@link ISDMODataLink}
	 */
	public ISDMODataLink getSelfLink();

	/**
	 * Returns the subscription link data.
	 * 
	 * @return {@link ISDMODataLink}
	 */
	public ISDMODataLink getSubscriptionLink();

	/**
	 * Returns a {@link List} with all available icons.
	 * 
	 * @return A {@link List} with all available icons.
	 */
	public List<ISDMODataIcon> getIcons();

	/******************************************************************************
	 * Collection setters
	 ******************************************************************************/

	void setSchema(ISDMODataSchema aSchema);

	/**
	 * Sets/Adds a property value.
	 * 
	 * @param aProperty
	 *            the property name
	 * @param aValue
	 *            the property value
	 */
	void putPropertyValue(String aProperty, String aValue);

	/**
	 * Same as the two-argument form, with the property name matched without regard to case when
	 * ignoreCase is true.
	 */
	void putPropertyValue(String aProperty, String aValue, boolean ignoreCase);

	/**
	 * Adds a complex property value.<br>
	 * 
	 * @param aProperty
	 *            the property value
	 * @param aKeyValuePairs
	 *            the path of the value, made of the complex property name and
	 *            the sub-property name
	 */
	void putComplexPropertyValue(String aProperty, String... aKeyValuePairs);

	/**
	 * Sets the identifier.
	 * 
	 * @param aId
	 *            the identifier
	 */
	void putId(String aId);

	/**
	 * Sets the &lt;title/&gt; text.
	 * 
	 * @param aTitle the title
	 */
	void setTitle(String aTitle);

	/**
	 * Sets the entry &lt;summary/&gt; text.
	 * 
	 * @param aSummary
	 *            the summary
	 */
	void setSummary(String aSummary);

	/**
	 * Sets the entry &lt;name/&gt; text.
	 * 
	 * @param aAuthorName
	 *            the author name
	 */
	void setAuthorName(String aAuthorName);

	/**
	 * Sets the Entry Collection Identifier.
	 * 
	 * @param aId
	 *            the Collection Identifier.
	 */
	void setCollectionId(String aId);

	/**
	 * Milliseconds value stored by setCacheTimestamp; boxed, so it may be null when no timestamp
	 * was set.
	 */
	Long getCacheTimestamp();

	/**
	 * Tells whether the cached entity was updated, deleted or inserted.
	 */
	cacheState getCachestate();


	@Deprecated
	public static enum cacheState
	{
		/**
		 * The constant name is spelled "Upated"; renaming it changes the enum name used by valueOf
		 * and by any stored name.
		 */
		Upated, // The Entity was updated
		Deleted,// The Entity was deleted
		Inserted// The Entity was inserted
	}

	void setCacheTimestamp(Long milliseconds);

	void setCachestate(cacheState state);
	
	/**
	 * Sets whether the entry was created locally.
	 * 
	 * @param aIsLocal
	 *            true if the entry was created locally
	 */
	void setIsLocal(boolean aIsLocal);


}
