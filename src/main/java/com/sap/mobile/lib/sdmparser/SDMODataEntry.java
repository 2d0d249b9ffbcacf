/*
 * Represents one OData Atom entry as a parser document tree. It reads and writes the atom id,
 * title, summary, author, links and icons, and OData property values held in a properties element.
 * Entries built from a JsonObject start empty, and materialize() copies the JSON fields into the
 * tree on first use, so many accessors call it first. Property lookups find the entity type
 * through the schema, using a collection id parsed from the atom id, so the schema must be set
 * before methods that use it. The arePropertiesUnderContent flag remembers where properties sit
 * and is reset whenever a child document is added. write() and read() persist the tree followed by
 * the collection id on its own line.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;

import unnamed.JsonValue;
import unnamed.JsonObject;

/**
 * Entry tree with per-instance schema, collection id, cache metadata and a cached answer to where
 * the properties element lives; none of these fields are static, so two entries never share them.
 */
@Deprecated
public class SDMODataEntry extends SDMParserDocument implements ISDMODataEntry
{

	private static final long serialVersionUID = 1L;
	/**
	 * Only the JsonObject constructor sets this to false; it turns true after the first
	 * materialize() call, and stays true for entries built as trees.
	 */
	private boolean isMaterialized = true;
	/**
	 * Written as the type attribute of the atom content element whenever properties have to be
	 * created beneath it.
	 */
	private final String content_type = "application/atom+xml;type=entry";
	/**
	 * Source data read only by materialize(); it is null unless the JsonObject constructor was
	 * used.
	 */
	protected JsonObject jsonObject;
	protected ISDMODataSchema schema;
	/**
	 * Parsed lazily from the atom id, set through setCollectionId, or restored by read(); it stays
	 * null while no id exists.
	 */
	protected String collectionId;

	/**
	 * These cache fields are held per entry instance, so each entry has its own state, timestamp
	 * and local flag.
	 */
	protected cacheState Cachestate = null;
	/**
	 * Held for callers only; nothing in this class reads it apart from its getter.
	 */
	protected Long cache_timestamp;
	protected boolean isLocalEntry = false;

	// Filter
	protected static final String FILTER = "$filter";
	protected static final String FILTER_EQ = " eq ";
	protected static final String FILTER_AND = " and ";

	/**
	 * Tri-state values for arePropertiesUnderContent; the field is compared with the matching
	 * literals 0, 1 and -1.
	 */
	protected static final int FALSE = -1;
	protected static final int NOT_TESTED = 0;
	protected static final int TRUE = 1;

	// whether the properties sit under atom:content (TRUE), directly under the entry (FALSE) or are NOT_TESTED yet
	private int arePropertiesUnderContent = 0;

	/**
	 * The element name is the prefix registered for the Atom namespace followed by ":entry".
	 */
	public SDMODataEntry()
	{
		super("entry");
		setElementName(prefixMapping.get("http://www.w3.org/2005/Atom") + ":entry");
	}

	/**
	 * The tree stays empty here; fields from the JSON object are copied in only when materialize()
	 * first runs.
	 */
	public SDMODataEntry(JsonObject json)
	{
		super("entry", true);
		setElementName(prefixMapping.get("http://www.w3.org/2005/Atom") + ":entry");
		this.jsonObject = json;
		this.isMaterialized = false;
	}

	/**
	 * Chains to the default constructor, so the Atom element name is set before the schema is
	 * stored.
	 */
	public SDMODataEntry(ISDMODataSchema schema)
	{
		this();
		this.schema = schema;
	}

	/**
	 * Wraps an existing document; the schema stays null until setSchema is called, and
	 * schema-based methods fail until then.
	 */
	public SDMODataEntry(SDMParserDocument root)
	{
		super(root);
	}

	public SDMODataEntry(SDMParserDocument root, ISDMODataSchema schema)
	{
		this(root);
		this.schema = schema;
	}

	public SDMODataEntry(boolean isTopElement)
	{
		super(isTopElement);
	}

	protected SDMODataEntry(int[] locations, String[] mapping)
	{
		super(locations, mapping);
	}

	/**
	 * A null or empty offset returns the date unchanged. Otherwise the offset is parsed as an int
	 * and added with Calendar in the default time zone, so offset "3" with Calendar.MONTH moves
	 * the date three months forward. A non-numeric offset, or any other failure, becomes a
	 * ParseException with no message.
	 */
	private static Date addToDateField(Date date, int field, String offset)
	{
		if (offset == null || offset.length() <= 0)
		{
			return date;
		}

		try
		{
			int offsetValue = Integer.parseInt(offset);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(field, offsetValue);
			return calendar.getTime();
		}
		catch (Exception ex)
		{
			throw new org.apache.http.ParseException();
		}
	}

	/**
	 * Formats epoch milliseconds in UTC, so 86400000 with "yyyy-MM-dd'T'HH:mm:ss" gives
	 * "1970-01-02T00:00:00" whatever the default zone is.
	 */
	private static String getDate(long l, String s)
	{
		DateFormat formatter = new SimpleDateFormat(s);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(l);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Adds values of the given property (and its child properties in case of complex property) into the given map - to
	 * extract property values from structured Properties element into Map<PropertyPath, Value>
	 * 
	 * @param propertyData
	 *            - ISDMODataProperty
	 * @param map
	 *            - Map<String, String>
	 * @param paths
	 *            - Space separated property Path
	 */
	protected void addPropertyValues(ISDMODataProperty propertyData, Map<String, String> map, String paths)
	{
		// Keys are space-joined paths: child City of complex property Address is stored as
		// "Address City". The top call passes "", so no leading space appears.
		if (paths.length() > 0)
		{
			paths += " ";
		}
		paths += propertyData.getName();
		if (!propertyData.isComplex())
		{
			// simple, not complex => get value and store it in the map
			map.put(paths, propertyData.getValue());
		}
		else
		{
			// complex property => explore child properties
			for (ISDMODataProperty pd : propertyData.getChildPropertiesData())
			{
				addPropertyValues(pd, map, paths);
			}
		}
	}

	/**
	 * Appends this property's name to the path. For a simple property it reads the value with that
	 * full path. For a complex one it looks up the complex type in the schema, recurses into each
	 * child with the longer path, and attaches the child. If the complex type is unknown, the
	 * property gets no children. Example: Address with child City reads the path ["Address",
	 * "City"].
	 */
	protected void fillPropertyData(ISDMODataProperty propertyData, String... path)
	{
		int length = path.length;
		// use only property itself as a key, the parent complex properties should already be filled out
		String[] propertyPath = new String[length + 1];
		// A fresh array per call keeps sibling recursions from overwriting one another's last path
		// segment, since each child receives this array as its parent path.
		System.arraycopy(path, 0, propertyPath, 0, length);
		propertyPath[length] = propertyData.getName();

		if (!propertyData.isComplex())
		{
			propertyData.setValue(getPropertyValue(propertyPath));
		}
		else
		{
			ISDMODataComplexType complex = schema.getComplexType(propertyData.getType());
			if (complex != null)
			{
				List<ISDMODataProperty> childPropertiesData = complex.getProperties();
				for (ISDMODataProperty childProperty : childPropertiesData)
				{
					fillPropertyData(childProperty, propertyPath);
					propertyData.putChildPropertyData(childProperty);
				}
			}
		}
	}

	/**
	 * Works like fillPropertyData, but inside a complex property it fills only the children that
	 * pass the attribute test. Complex children always pass and are explored further.
	 */
	protected void fillPropertyDataWithAttribute(ISDMODataProperty propertyData, String attributeName,
			String attributeValue, boolean ignoreNullAttribute, String... path)
	{
		int length = path.length;
		// will add real property or complex type name to the path (empty right now)
		String[] propertyPath = new String[length + 1];
		System.arraycopy(path, 0, propertyPath, 0, length);

		if (!propertyData.isComplex())
		{
			propertyPath[length] = propertyData.getName();
			propertyData.setValue(getPropertyValue(propertyPath));
		}
		else
		{
			// get property complex type...
			ISDMODataComplexType complex = schema.getComplexType(propertyData.getType());
			if (complex != null)
			{
				String complexTypeName = complex.getName();
				if (complexTypeName != null)
				{
					// Child paths are rooted at the property name, as fillPropertyData does.
					propertyPath[length] = propertyData.getName();
					List<ISDMODataProperty> childPropertiesData = complex.getProperties();
					int cpdCount = childPropertiesData.size();
					for (int i = 0; i < cpdCount; i++)
					{
						// explore child properties
						ISDMODataProperty childProperty = childPropertiesData.get(i);
						boolean noAttribute = !childProperty.isComplex();
						String attributeValueNew;
						if (noAttribute)
						{
							attributeValueNew = childProperty.getAttribute(attributeName);
							// A simple child matches when its attribute equals attributeValue
							// ignoring case, so "TRUE" matches "true", or when the attribute is
							// absent and ignoreNullAttribute is set. attributeValue must be
							// non-null, and the public entry point checks this.
							noAttribute = !(attributeValue.equalsIgnoreCase(attributeValueNew) || (ignoreNullAttribute && attributeValueNew == null));
						}
						if (!noAttribute) // if child property has it
						{
							fillPropertyDataWithAttribute(childProperty, attributeName, attributeValue, ignoreNullAttribute,
									propertyPath);
						}
						// Every child is attached whether or not it matched, but only matched
						// children had their values read from this entry.
						propertyData.putChildPropertyData(childProperty);
					}
				}
			}
		}
	}

	/**
	 * Keeps the atom link elements whose semantics attribute equals "action". Each one is wrapped
	 * and given the service base URL, so the schema and its service document must be present.
	 */
	@Override
	public List<ISDMODataLink> getActionLinks()
	{
		materialize();
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		String docSemanticsElem = prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":semantics";
		List<ISDMParserDocument> links = getDocumentsWithAttribute(docSemanticsElem, "action", atomNamesSpaceShortcut + ":link");

		List<ISDMODataLink> rv = new ArrayList<ISDMODataLink>();
		String baseUrl = schema.getServiceDocument().getBaseUrl();
		for (ISDMParserDocument link : links)
		{
			SDMODataLink linkFinal = new SDMODataLink((SDMParserDocument) link);
			linkFinal.setBaseUrl(baseUrl);
			rv.add(linkFinal);
		}
		return rv;
	}

	@Override
	public String getAuthorName()
	{
		materialize();
		String atomShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		// Reads the text of the name element nested inside the atom author element.
		return getValue(atomShortcut + ":author", atomShortcut + ":name");
	}

	@Override
	public Long getCacheTimestamp()
	{
		return cache_timestamp;
	}

	@Override
	public cacheState getCachestate()
	{
		return Cachestate;
	}

	/**
	 * The id is parsed on each call while it is still null; it stays null if the entry has no atom
	 * id.
	 */
	@Override
	public String getCollectionId()
	{
		if (collectionId == null)
		{
			parseCollectionId();
		}
		return collectionId;
	}

	@Override
	public String getEtag()
	{
		// Uses the literal attribute name "m:etag" rather than a prefix looked up through
		// prefixMapping.
		return getAttribute("m:etag");
	}

	/**
	 * Builds a query URL on the service base URL. Example: collection Orders with keys Id=5 and
	 * Year=2020 gives "Orders?$filter=Id eq '5' and Year eq '2020'" after the base URL. The key
	 * order follows HashMap iteration, so it is not fixed, and values are inserted as they stand.
	 */
	@Override
	public String getFilterUrl()
	{
		materialize();
		String baseUrl = schema.getServiceDocument().getBaseUrl();
		StringBuffer buf = new StringBuffer(baseUrl);
		// Adds exactly one separator between the base URL and the collection id.
		if (!baseUrl.endsWith("/"))
		{
			buf.append('/');
		}
		// collectionId is parsed from the atom id here when no earlier call has set it.
		buf.append(getCollectionId());
		buf.append('?').append(FILTER).append('=');
		boolean first = true;
		Map<String, String> keyProperties = getKeyPropertyValues();
		for (Map.Entry<String, String> entry : keyProperties.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			if (value == null)
			{
				// A missing key value is written as the quoted text 'null'.
				value = "null";// printing "null" is fine
			}
			if (first)
			{
				first = false;
			}
			else
			{
				buf.append(FILTER_AND);
			}
			buf.append(key).append(FILTER_EQ).append('\'').append(value).append('\'');
		}

		return buf.toString();
	}

	@Override
	public List<ISDMODataProperty> getGPUseInSearchPropertiesData()
	{
		// Selects top-level properties whose attribute is "true", ignoring case. The true flag
		// lets children of complex matches through even when they lack the attribute.
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":use-in-search",
				Boolean.TRUE.toString(), true);
	}

	@Override
	public List<ISDMODataProperty> getGPVisibleInDetailPropertiesData()
	{
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":visible-in-detail",
				Boolean.TRUE.toString(), true);
	}

	@Override
	public List<ISDMODataProperty> getGPVisibleInListPropertiesData()
	{
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":visible-in-list",
				Boolean.TRUE.toString(), true);
	}

	/**
	 * Collects every icon element of the entry, with no filtering, and gives each one the service
	 * base URL.
	 */
	@Override
	public List<ISDMODataIcon> getIcons()
	{
		materialize();
		List<ISDMParserDocument> icons = getDocuments(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":icon");
		List<ISDMODataIcon> rv = new ArrayList<ISDMODataIcon>();
		String baseUrl = schema.getServiceDocument().getBaseUrl();
		for (ISDMParserDocument icon : icons)
		{
			SDMODataIcon iconFinal = new SDMODataIcon((SDMParserDocument) icon);
			iconFinal.setBaseUrl(baseUrl);
			rv.add(iconFinal);
		}
		return rv;
	}

	@Override
	public String getId()
	{
		// The atom id text is also the source from which parseCollectionId derives the collection
		// id.
		materialize();
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getValue(atomNamesSpaceShortcut + ":id");
	}

	@Override
	public boolean getIsLocal()
	{
		return isLocalEntry;
	}

	/**
	 * This method returns key property values in a map, where keys are property names and values are property values.
	 * Key properties are defined by OData schema, fetched by ODataLib.
	 * 
	 * @return map of key properties
	 */
	@Override
	public Map<String, String> getKeyPropertyValues()
	{
		// Returns an empty map when there is no schema or the collection's entity type is unknown.
		// Otherwise each key property name maps to its value read by getPropertyValue, which may
		// be null when the element is missing.
		materialize();
		Map<String, String> map;
		if (schema == null)
		{
			map = new HashMap<String, String>();
		}
		else
		{
			if (collectionId == null)
			{
				parseCollectionId();
			}
			ISDMODataEntityType entityType = schema.getEntityTypeForCollection(collectionId);
			if (entityType == null)
			{
				map = new HashMap<String, String>();
			}
			else
			{// get key property names and create a map
				List<String> keyPropNames = entityType.getKeyPropertyNames();
				map = new HashMap<String, String>();
				for (String keyProp : keyPropNames)
				{
					map.put(keyProp, getPropertyValue(keyProp));
				}
			}

		}
		return map;
	}

	@Override
	public Date getLastUpdated()
	{
		// Tries each datetime pattern in order, in the default time zone, and the first that
		// parses wins. The result is null when the updated element is missing or no pattern fits.
		materialize();
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		String updated = getValue(atomNamesSpaceShortcut + ":updated");
		if (updated != null)
		{
			Date rv = null;
			for (String pattern : EDMDATETIME_PATTERNS)
			{
				try
				{
					rv = new SimpleDateFormat(pattern).parse(updated);
					break;
				}
				catch (Exception ex)
				{
					// try next pattern
				}
			} // end for
			return rv;
		}
		return null;
	}

	/**
	 * Returns every atom link in document order, whatever its rel, each given the service base
	 * URL.
	 */
	@Override
	public List<ISDMODataLink> getLinks()
	{
		materialize();
		List<ISDMParserDocument> links = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		List<ISDMODataLink> rv = new ArrayList<ISDMODataLink>();
		String baseUrl = schema.getServiceDocument().getBaseUrl();

		for (ISDMParserDocument link : links)
		{
			SDMODataLink linkFinal = new SDMODataLink((SDMParserDocument) link);
			linkFinal.setBaseUrl(baseUrl);
			rv.add(linkFinal);
		}
		return rv;
	}

	@Override
	public List<ISDMODataProperty> getPropertiesData()
	{
		materialize();
		if (schema == null)
		{
			throw new IllegalArgumentException("SDMOData schema should be set by setSchema method to use this method");
		}
		if (collectionId == null)
		{
			parseCollectionId();
		}

		List<ISDMODataProperty> rv;
		if (schema == null || collectionId == null)
		{
			rv = new ArrayList<ISDMODataProperty>();
		}
		else
		{
			ISDMODataEntityType entityType = schema.getEntityTypeForCollection(collectionId);
			if (entityType == null)
			{
				rv = new ArrayList<ISDMODataProperty>();
			}
			else
			{
				rv = entityType.getProperties();
				for (ISDMODataProperty propertyData : rv)
				{
					fillPropertyData(propertyData);
				}
			}
		}

		return rv;
	}

	@Override
	public List<ISDMODataProperty> getPropertiesDataWithAttribute(String attributeName, String attributeValue)
	{
		return getPropertiesDataWithAttribute(attributeName, attributeValue, false);
	}

	/**
	 * The result depends on what can be resolved. It is an empty list when no collection id can be
	 * parsed, and null, not empty, when the entity type is unknown.
	 */
	@Override
	public List<ISDMODataProperty> getPropertiesDataWithAttribute(String attributeName, String attributeValue,
			boolean ignoreNullAttribute)
	{
		materialize();
		if (attributeName == null)
		{
			throw new IllegalArgumentException("Argument 'attributeName' must not be null.");
		}
		if (attributeValue == null)
		{
			throw new IllegalArgumentException("Argument 'attributeValue' must not be null.");
		}
		if (schema == null)
		{
			throw new IllegalArgumentException("SDMOData schema should be set by setSchema method to use this method");
		}
		if (collectionId == null)
		{
			parseCollectionId();
		}

		List<ISDMODataProperty> props;
		if (schema == null || collectionId == null)
		{
			props = new ArrayList<ISDMODataProperty>();
		}
		else
		{
			ISDMODataEntityType entityType = schema.getEntityTypeForCollection(collectionId);
			if (entityType == null)
			{
				props = null;
			}
			else
			{
				List<ISDMODataProperty> properties = entityType.getProperties();
				props = new ArrayList<ISDMODataProperty>();
				for (int i = 0; i < properties.size(); i++)
				{
					ISDMODataProperty propertyData = properties.get(i);
					String attributeValueNew = propertyData.getAttribute(attributeName);
					// At the top level a missing attribute never matches, because
					// equalsIgnoreCase(null) is false; ignoreNullAttribute matters only for the
					// children of complex properties.
					if (attributeValue.equalsIgnoreCase(attributeValueNew) && (!ignoreNullAttribute || attributeValueNew != null))
					{
						if (propertyData.isComplex())
						{
							// Complex matches always explore children with ignoreNullAttribute set
							// to true, regardless of the caller's flag.
							fillPropertyDataWithAttribute(propertyData, attributeName, attributeValue, true);
						}
						props.add(propertyData);
					}
				}
			}
		}

		return props;
	}

	/**
	 * The first call probes for properties under atom content and records the layout in the flag.
	 * Later calls go straight to the remembered path. The result is null when no properties
	 * element exists in that layout.
	 */
	@Override
	public ISDMParserDocument getPropertiesDocument()
	{
		materialize();
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		String dataNamespaceShortcut = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		SDMParserDocument rv;
		if (arePropertiesUnderContent == 0)
		{
			rv = getDocument(atomNamesSpaceShortcut + ":content", dataNamespaceShortcut + ":properties");
			if (rv != null)
			{
				arePropertiesUnderContent = 1;
				return rv;
			}
			else
			{
				// From now on properties are looked up directly under the entry, until putDocument
				// resets the flag.
				arePropertiesUnderContent = -1;
			}
		}

		if (arePropertiesUnderContent == 1)
		{
			rv = getDocument(atomNamesSpaceShortcut + ":content", dataNamespaceShortcut + ":properties");
		}
		else
		{
			rv = getDocument(dataNamespaceShortcut + ":properties");
		}
		return rv;
	}

	/**
	 * Function-import complex results use their own lookup. Otherwise the path is prefixed with
	 * the remembered layout: with properties under content, ["Address", "City"] becomes [content,
	 * properties, Address, City], each container carrying its namespace prefix. The layout is
	 * probed only once per entry.
	 */
	@Override
	public String getPropertyValue(String... propertyPath)
	{
		materialize();
		if (propertyPath == null)
		{
			throw new IllegalArgumentException("Argument 'propertyPath' must not be null.");
		}

		String rv;
		if (isComplexEntity)
		{
			rv = getFunctionImportComplexPropertyValue(propertyPath);
		}
		else
		{
			if (propertyPath.length == 0)
			{
				throw new IllegalArgumentException("Argument 'propertyPath' must contain at least one property name.");
			}

			String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
			String dataNamespaceShortcut = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
			int length = propertyPath.length;

			// try to check where the properties are (only once per entry)
			if (arePropertiesUnderContent == 0)
			{
				SDMParserDocument properties = getDocument(atomNamesSpaceShortcut + ":content", dataNamespaceShortcut + ":properties");
				arePropertiesUnderContent = (properties != null) ? 1 : -1;
			}

			String[] path2;
			if (arePropertiesUnderContent == 1)
			{
				path2 = new String[length + 2];
				path2[0] = atomNamesSpaceShortcut + ":content";
				path2[1] = dataNamespaceShortcut + ":properties";
				System.arraycopy(propertyPath, 0, path2, 2, length);
			}
			else
			{
				path2 = new String[length + 1];
				path2[0] = dataNamespaceShortcut + ":properties";
				System.arraycopy(propertyPath, 0, path2, 1, length);
			}
			rv = getValue(path2);
		}
		return rv;
	}

	/**
	 * Returns null when the value or the property is missing, and the property data itself when
	 * the final property is complex. With no declared type it returns the raw string. Otherwise
	 * the type is upper-cased and "EDM." is stripped, so "Edm.Int32" becomes INT32 and "42"
	 * becomes Integer 42. An unknown type name or a failed conversion ends in ClassCastException.
	 */
	@Override
	public <T> T getPropertyValueParsed(String... propertyPath)
	{
		Object rv = null;

		materialize();
		if (propertyPath == null)
		{
			throw new IllegalArgumentException("Argument 'propertyPath' must not be null!");
		}
		int pathLength = propertyPath.length;
		if (pathLength == 0)
		{
			throw new IllegalArgumentException("Argument 'propertyPath' must not be empty!");
		}

		String value = getPropertyValue(propertyPath);
		if (value != null)
		{
			String property = propertyPath[0];
			if (property == null)
			{
				throw new IllegalArgumentException("Argument 'propertyPath' must contain null!");
			}
			if (schema == null)
			{
				throw new IllegalAccessError("Invalid state, schema is not set for the entry.");
			}
			ISDMODataEntityType entityType = schema.getEntityTypeForCollection(getCollectionId());
			if (entityType == null)
			{
				throw new IllegalAccessError("Invalid state, invalid schema or collectionId is set for the entry.");
			}
			ISDMODataProperty propertyData = entityType.getProperty(property);
			if (propertyData != null)
			{
				// Filling the top-level property first creates the child property data that the
				// loop below walks through.
				fillPropertyData(propertyData);
				for (int i = 1; i < pathLength; i++)
				{
					property = propertyPath[i];
					if (property == null)
					{
						throw new IllegalArgumentException("Argument 'propertyPath' must contain null!");
					}
					propertyData = propertyData.getChildPropertyData(property);
					if (propertyData == null)
					{
						// rv is still null here, so an unknown child name yields null rather than
						// an exception.
						return (T) rv;
					}
				} // end for
				if (propertyData.isComplex())
				{
					return (T) propertyData;
				}
				String type = propertyData.getType();
				if (type == null)
				{
					return (T) value;
				}
				type = type.toUpperCase();
				if (type.startsWith("EDM."))
				{
					type = type.substring("EDM.".length());
				}
				try
				{
					EDMSIMPLETYPES typeEnum = EDMSIMPLETYPES.valueOf(type);
					switch (typeEnum)
					{
						case BINARY:
							// Yields the raw UTF-8 bytes of the text as it stands.
							rv = value.getBytes(Charset.forName("UTF-8"));
							break;
						case BOOLEAN:
							rv = Boolean.parseBoolean(value);
							break;
						case SBYTE:
							rv = Byte.parseByte(value);
							break;
						case BYTE:
							// The unsigned byte range is parsed as a short and then narrowed, so
							// "200" becomes (byte) -56.
							rv = (byte) Short.parseShort(value);
							break;
						case DATETIME:
							Date rv2 = null;
							for (String pattern : EDMDATETIME_PATTERNS)
							{
								try
								{
									rv2 = new SimpleDateFormat(pattern).parse(value);
									break;
								}
								catch (Exception ex)
								{
									// try next pattern
								}
							}
							if (rv2 == null)
							{
								// The surrounding catch turns this into the ClassCastException
								// below.
								throw new ParseException("DateTime value could not be parsed.");
							}
							rv = rv2;
							break;
						case DATETIMEOFFSET:
							Date rv3 = null;
							for (String pattern : EDMDATETIMEOFFSET_PATTERNS)
							{
								try
								{
									rv3 = new SimpleDateFormat(pattern).parse(value);
									break;
								}
								catch (Exception ex)
								{
									// try next pattern
								}
							}
							if (rv3 == null)
							{
								throw new ParseException("DateTimeOffset value could not be parsed.");
							}
							rv = rv3;
							break;
						case DECIMAL:
							rv = new BigDecimal(value);
							break;
						case DOUBLE:
							rv = Double.parseDouble(value);
							break;
						case FLOAT:
						case SINGLE:
							rv = Float.parseFloat(value);
							break;
						case INT16:
							rv = Short.parseShort(value);
							break;
						case INT32:
							rv = Integer.parseInt(value);
							break;
						case INT64:
							rv = Long.parseLong(value);
							break;
						case TIME:
							// The duration is returned as a long number of milliseconds from
							// parseEdmTime, not as a Date.
							rv = this.parseEdmTime(value);
							break;
						default:
							rv = value;
							break;
					}
				}
				catch (Exception ex)
				{
					// The underlying exception is not attached as the cause.
					throw new ClassCastException("Property value could not cast to the expected type");
				}
			}
		}
		return (T) rv;
	}

	/**
	 * Paths are relative to the properties element, with no layout prefix added. Null or empty
	 * paths are skipped, so the result can be shorter than the input. Every value is null when no
	 * properties element exists.
	 */
	@Override
	public List<String> getPropertyValues(List<String[]> propertyPaths)
	{
		materialize();
		List<String> rv = new ArrayList<String>();
		ISDMParserDocument properties = getPropertiesDocument();
		for (String[] path : propertyPaths)
		{
			if (path == null || path.length == 0)
			{
				continue;
			}
			String value = (properties != null) ? properties.getValue(path) : null;
			rv.add(value);
		}
		return rv;
	}

	/**
	 * This method returns property values as declared by the OData schema fetched by ODataLib.
	 * 
	 * @return Map of String Property Names and its Values
	 */
	@Override
	public Map<String, String> getPropertyValues()
	{
		// Flattens all schema properties into space-joined path keys. It throws, like
		// getPropertiesData, when no schema is set.
		materialize();
		Map<String, String> map = new HashMap<String, String>();
		List<ISDMODataProperty> propertiesData = getPropertiesData();
		for (ISDMODataProperty property : propertiesData)
		{
			addPropertyValues(property, map, "");
		}
		return map;
	}

	@Override
	public List<ISDMODataLink> getRelatedDataLinks()
	{
		materialize();
		List<ISDMParserDocument> links = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		List<ISDMODataLink> rv = new ArrayList<ISDMODataLink>();
		String baseUrl = schema.getServiceDocument().getBaseUrl();

		for (ISDMParserDocument link : links)
		{
			SDMODataLink linkFinal = new SDMODataLink((SDMParserDocument) link);
			// A link without a rel attribute is skipped.
			if (linkFinal.getRel() != null && linkFinal.getRel().contains("/related/"))
			{
				resolveTargetCollection(linkFinal);
				linkFinal.setSchema(schema);
				linkFinal.setBaseUrl(baseUrl);
				rv.add(linkFinal);
			}
		}
		return rv;
	}

	@Override
	public List<ISDMODataProperty> getSAPSearchablePropertiesData()
	{
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData") + ":searchable", Boolean.TRUE.toString(),
				true);
	}

	@Override
	public ISDMODataSchema getSchema()
	{
		return schema;
	}

	/**
	 * A rel of "self" is preferred over "edit", both compared ignoring case; null means neither
	 * exists.
	 */
	@Override
	public ISDMODataLink getSelfLink()
	{
		List<ISDMParserDocument> links = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");

		String baseUrl = schema.getServiceDocument().getBaseUrl();
		String rel;
		for (ISDMParserDocument link : links)
		{
			SDMODataLink selfLink = new SDMODataLink((SDMParserDocument) link);
			rel = selfLink.getRel();
			if (rel != null && rel.equalsIgnoreCase("self"))
			{
				selfLink.setBaseUrl(baseUrl);
				return selfLink;
			}
		}
		// not found self, checking for edit
		for (ISDMParserDocument link : links)
		{
			SDMODataLink selfLink = new SDMODataLink((SDMParserDocument) link);
			rel = selfLink.getRel();
			if (rel != null && rel.equalsIgnoreCase("edit"))
			{
				selfLink.setBaseUrl(baseUrl);
				return selfLink;
			}
		}
		return null;
	}

	@Override
	public ISDMODataLink getSubscriptionLink()
	{
		// Returns the first link whose rel ends with "rel#subscribe", or null when there is none.
		List<ISDMParserDocument> links = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		SDMODataLink candidate = null;

		String baseUrl = schema.getServiceDocument().getBaseUrl();
		for (ISDMParserDocument link : links)
		{
			candidate = new SDMODataLink((SDMParserDocument) link);
			String rel = candidate.getRel();
			if (rel != null && rel.endsWith("rel#subscribe"))
			{
				candidate.setBaseUrl(baseUrl);
				return candidate;
			}
		}
		return null;
	}

	@Override
	public String getSummary()
	{
		materialize();
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getValue(atomNamesSpaceShortcut + ":summary");
	}

	@Override
	public String getTitle()
	{
		materialize();
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getValue(atomNamesSpaceShortcut + ":title");
	}

	/**
	 * Copies the JSON fields into the tree. __metadata supplies the atom id from its uri. An
	 * object holding __metadata becomes a complex property with one value per child. An object
	 * holding __deferred becomes a link document with href and title. Every other value is stored
	 * as a simple property. The flag is set afterwards, so later calls do nothing.
	 */
	protected void materialize()
	{
		if (!isMaterialized)
		{
			for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet())
			{
				if (entry.getKey().equalsIgnoreCase("__metadata"))
				{
					// The key is compared ignoring case, so "__METADATA" is handled the same way.
					String entryId = entry.getValue().asObject().get("uri").asString();
					this.putId(entryId);
				}
				else if (entry.getValue().isObject())
				{
					String key = entry.getKey();
					JsonObject complexJsonValue = entry.getValue().asObject();
					if (complexJsonValue.has("__metadata"))
					{
						for (Map.Entry<String, JsonValue> childEntry : complexJsonValue.entrySet())
						{
							if (!childEntry.getKey().equalsIgnoreCase("__metadata"))
							{
								String jsonValue = childEntry.getValue().asString();
								// A value such as "/Date(86400000)/" is reduced to the number of
								// milliseconds and then formatted as yyyy-MM-dd'T'HH:mm:ss in UTC,
								// the zone the milliseconds count from.
								if (jsonValue.contains("/Date("))
								{
									// Only the text between the markers may remain; any extra
									// text, such as a zone suffix, makes Long.parseLong throw.
									long dateLong = Long.parseLong(jsonValue.replace("/Date(", "").replace(")/", ""));
									jsonValue = this.getDate(dateLong, "yyyy-MM-dd'T'HH:mm:ss");
								}
								this.putComplexPropertyValue(jsonValue, key, childEntry.getKey());
							}
						}
					}
					else if (complexJsonValue.has("__deferred"))
					{
						String linkHref = complexJsonValue.get("__deferred").asObject().get("uri").asString();
						ISDMODataLink link = new SDMODataLink();
						// putAttribute takes the value first and the attribute name second.
						link.putAttribute(linkHref, "href");
						link.putAttribute(key, "title");
						// Going through the overridden putDocument also resets the
						// properties-layout flag.
						this.putDocument(link.getDocument());
					}
				}
				else
				{
					String value = entry.getValue().asString();
					if (value.contains("/Date("))
					{
						long dateLong = Long.parseLong(value.replace("/Date(", "").replace(")/", ""));
						value = this.getDate(dateLong, "yyyy-MM-dd'T'HH:mm:ss");
					}
					this.putPropertyValue(entry.getKey(), value);
				}
			}
		}
		isMaterialized = true;
	}

	/**
	 * Uses the last '/' segment of the id, cut before any '('. For example, id "svc/Orders(5)"
	 * gives "Orders" and "svc/Orders" also gives "Orders". The field is left as it was when the id
	 * is null or splits into nothing.
	 */
	protected void parseCollectionId()
	{
		String id = getId();
		if (id != null)
		{
			String[] parts = id.split("/");
			int length = parts.length;
			if (length != 0)
			{
				String string = parts[length - 1];
				int index = string.indexOf('(');
				if (index < 0)
				{
					collectionId = string;
				}
				else
				{
					collectionId = string.substring(0, index);
				}
			}
		}

	}

	/**
	 * Reads an ISO 8601 duration and adds its parts to the epoch. Years, months and days are added
	 * as calendar fields in the default zone; hours, minutes, seconds and milliseconds are added
	 * as fixed spans. For example, "PT1H30M" returns 5400000. A string without 'P' throws
	 * ParseException.
	 */
	protected long parseEdmTime(String s)
	{
		Date date = new Date(0l);

		String ymd = "";
		String hms = "";

		Pattern p = Pattern.compile("P((\\d+)Y)?((\\d+)M)?((\\d+)D)?(T((\\d+)H)?((\\d+)M)?((\\d+)(\\.(\\d+))?S)?)?");
		Matcher m = p.matcher(s);

		if (m.find())
		{
			// Regex groups 2, 4 and 6 hold the year, month and day counts, and groups 9, 11, 13
			// and 15 hold the hours, minutes, whole seconds and fraction digits; absent parts are
			// null and are skipped.
			ymd = m.group(2);
			String yymmdd2 = m.group(4);
			String yymmdd3 = m.group(6);
			hms = m.group(9);
			String hhmmss2 = m.group(11);
			String hhmmss3 = m.group(13);
			String hhmmss4 = m.group(15);

			date = addToDateField(date, Calendar.YEAR, ymd);
			date = addToDateField(date, Calendar.MONTH, yymmdd2);
			date = addToDateField(date, Calendar.DATE, yymmdd3);

			date = addToDateField(date, Calendar.HOUR_OF_DAY, hms);
			date = addToDateField(date, Calendar.MINUTE, hhmmss2);
			date = addToDateField(date, Calendar.SECOND, hhmmss3);
			// The fraction digits are scaled to milliseconds, so ".5S" adds 500 ms.
			date = addToDateField(date, Calendar.MILLISECOND, hhmmss4 == null ? null : (hhmmss4 + "00").substring(0, 3));
		}
		else
		{
			throw new org.apache.http.ParseException();
		}
		return date.getTime();
	}

	/**
	 * Builds a path under the properties element and stores the value there. Any segment whose
	 * text contains "content" or "properties" is left out. A segment without a colon gets the
	 * data-services prefix. For example, ("Address", "Street") becomes [properties,
	 * prefix:Address, prefix:Street].
	 */
	@Override
	public void putComplexPropertyValue(String propertyValue, String... propertyName)
	{
		if (propertyName == null)
		{
			throw new IllegalArgumentException("Argument 'propertyName' must not be null.");
		}
		if (propertyValue == null)
		{
			throw new IllegalArgumentException("Argument 'propertyValue' must not be null.");
		}

		getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices");
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		String dataNamespaceShortcut = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		// Only a properties element directly under the entry selects the short path; otherwise
		// values go under atom content, and its type attribute is rewritten.
		SDMParserDocument rv = getDocument(dataNamespaceShortcut + ":properties");
		int length = propertyName.length;
		ArrayList<String> list = new ArrayList<String>();
		if (rv != null)
		{ // For e.g. <m:properties>
			list.add(dataNamespaceShortcut + ":properties");
		}
		else
		{// For e.g. <m:content><m:properties>
			list.add(atomNamesSpaceShortcut + ":content");
			list.add(dataNamespaceShortcut + ":properties");
			putAttribute(content_type, atomNamesSpaceShortcut + ":content", "type");
		}
		for (String prop : propertyName)
		{
			if (prop.indexOf("content") < 0 && prop.indexOf("properties") < 0)
			{
				if (prop.indexOf(":") < 0)
					prop = getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices") + ":" + prop;
				list.add(prop);
			}
		}
		String[] properties = list.toArray(new String[list.size()]);
		putValue(propertyValue, properties);
	}

	/**
	 * A newly added child may be or contain the properties element, so the remembered layout is
	 * discarded and probed again.
	 */
	@Override
	public void putDocument(ISDMParserDocument document, String... path)
	{
		arePropertiesUnderContent = 0;
		super.putDocument(document, path);
	}

	/**
	 * Writes the atom id; a collection id already parsed from an earlier id is kept and is not
	 * recomputed.
	 */
	@Override
	public void putId(String id)
	{
		if (id == null)
		{
			throw new IllegalArgumentException("Argument 'id' must not be null.");
		}
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(id, atomNamesSpaceShortcut + ":id");
	}

	@Override
	public void putPropertyValue(String name, String value)
	{
		putPropertyValue(name, value, true);
	}

	/**
	 * When destinationProperties is false, nothing is stored.
	 */
	@Override
	public void putPropertyValue(String name, String value, boolean destinationProperties)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("Argument 'propertyName' must not be null.");
		}
		if (value == null)
		{
			throw new IllegalArgumentException("Argument 'propertyValue' must not be null.");
		}

		if (destinationProperties)
		{
			// A name that already contains a colon is taken as prefixed and used unchanged.
			if (name.indexOf(":") < 0)
			{
				name = getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices") + ":" + name;
			}

			String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
			String dataNamespaceShortcut = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

			// An existing properties element directly under the entry receives the value;
			// otherwise it is nested under atom content, which then has its type attribute set.
			SDMParserDocument properties = getDocument(dataNamespaceShortcut + ":properties");
			if (properties != null)
			{
				putValue(value, dataNamespaceShortcut + ":properties", name);
			}
			else
			{
				putValue(value, atomNamesSpaceShortcut + ":content", dataNamespaceShortcut + ":properties", name);
				putAttribute(content_type, atomNamesSpaceShortcut + ":content", "type");
			}
		}
	}

	/**
	 * Reads the inherited tree and then one line as the collection id, the same order in which
	 * write() stores them.
	 */
	@Override
	public void read(BufferedReader br) throws SDMPersistenceException
	{
		BufferedReader boundedReader = new BoundedBufferedReader(br);
		try
		{
			super.read(br);
			collectionId = boundedReader.readLine();
		}
		catch (IOException ex)
		{
			// Any I/O failure is wrapped with the original exception as its cause.
			throw new SDMPersistenceException(254005, "Reading document has failed.", ex);
		}
	}

	/**
	 * The navigation property is the text after the last '/' of a related rel, so a rel ending in
	 * "/related/Items" gives "Items". The lookup uses the collectionId field directly, so it
	 * should already be parsed. The result is null when the rel has no "/related/" part or ends
	 * with '/'.
	 */
	protected String resolveTargetCollection(ISDMODataLink link)
	{
		String rv = null;
		String rel = link.getRel();
		if (rel != null && rel.contains("/related/"))
		{
			int index = rel.lastIndexOf('/');
			if (index >= 0 && index < rel.length() - 1)
			{
				String related = rel.substring(index + 1);
				rv = schema.getTargetCollectionIdForNavigationProperty(collectionId, related);
				link.setTargetCollectionId(rv);
			}

		}
		return rv;
	}

	@Override
	public void setAuthorName(String authorName)
	{
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		// Writes into the name element nested inside author, creating it if needed, just as
		// getAuthorName reads it.
		putValue(authorName, atomNamesSpaceShortcut + ":author", atomNamesSpaceShortcut + ":name");
	}

	@Override
	public void setCacheTimestamp(Long timestamp)
	{
		cache_timestamp = timestamp;
	}

	@Override
	public void setCachestate(cacheState state)
	{
		Cachestate = state;
	}

	@Override
	public void setCollectionId(String collectionId)
	{
		this.collectionId = collectionId;
	}

	@Override
	public void setIsLocal(boolean isLocal)
	{
		isLocalEntry = isLocal;
	}

	@Override
	public void setSchema(ISDMODataSchema schema)
	{
		this.schema = schema;
	}

	@Override
	public void setSummary(String summary)
	{
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(summary, atomNamesSpaceShortcut + ":summary");
	}

	@Override
	public void setTitle(String title)
	{
		String atomNamesSpaceShortcut = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(title, atomNamesSpaceShortcut + ":title");
	}

	/**
	 * Writes the inherited tree and then the collection id. A null id still writes an empty line,
	 * so read() always finds a line to consume.
	 */
	@Override
	public void write(BufferedWriter bw) throws SDMPersistenceException
	{
		try
		{
			super.write(bw);
			if (collectionId != null)
			{
				bw.write(collectionId);
			}
			bw.newLine();
		}
		catch (IOException ex)
		{
			throw new SDMPersistenceException(254004, "Writing document has failed.", ex);
		}
	}


}
