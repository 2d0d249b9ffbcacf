/*
 * Represents one OData entry as an Atom entry document tree, and reads and writes its id, title,
 * links, content attributes and entity properties through path lookups on the inherited document
 * methods. An entry built from a JSON object starts unmaterialized. Most getters call materialize
 * first, which copies the JSON members into the same tree through the put methods, so after that
 * Atom and JSON entries are read the same way. The collection id comes from the entry id, and
 * together with the schema set through setSchema it selects the entity type that drives key
 * lookup, typed values and filling of property metadata. Where the properties element lives is
 * probed once and cached in a tri-state field that putDocument resets. The entry is saved through
 * a line-based write/read pair and through Externalizable, each adding its own fields after the
 * superclass data.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;

import unnamed.JsonValue;
import unnamed.JsonObject;

/**
 * The Class ODataEntry.
 */
public class ODataEntry extends ParserDocument implements IODataEntry,
		Externalizable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** The is materialized. */
	private boolean isMaterialized = true;

	/** cache state */
	protected cacheState Cachestate = null;

	/** local entry */
	protected boolean isLocalEntry = false;

	/**
	 * Tri-state cache: TRUE means the properties element sits under the content element, FALSE
	 * means it sits directly under the entry, and NOT_TESTED means it has not been probed yet.
	 * getPropertiesDocument and getPropertyValue set it, and putDocument resets it.
	 */
	private int arePropertiesUnderContent = NOT_TESTED;
	
	/**
	 * Source of the members that materialize copies into the tree. writeExternal does not write
	 * it.
	 */
	protected transient JsonObject jsonObject; // store json Response
	
	/**
	 * Written as the content element's type attribute when properties are put under a content
	 * element that has no type yet.
	 */
	private String content_type = "application/atom+xml;type=entry";

	/** The Constant NOT_TESTED. */
	protected final static transient int NOT_TESTED = 0;

	/** The Constant TRUE. */
	protected final static transient int TRUE = 1;

	/** The Constant FALSE. */
	protected final static transient int FALSE = -1;

	/** The Constant FILTER. */
	protected final static transient String FILTER = "$filter";

	/** The Constant FILTER_EQ. */
	protected final static transient String FILTER_EQ = " eq ";

	/** The Constant FILTER_AND. */
	protected final static transient String FILTER_AND = " and ";

	/**
	 * Set through setCacheTimestamp. writeExternal writes a null value as 0.
	 */
	protected Long cache_timestamp;
	/**
	 * Instantiates a new OData entry whose root element is the Atom "entry"
	 * element.
	 */
	public ODataEntry() {
		super("entry");
		// The element name takes whatever prefix the mapping holds for the Atom namespace. If that
		// prefix is "atom", the name becomes "atom:entry".
		setElementName(prefixMapping.get("http://www.w3.org/2005/Atom") + ':' + "entry");
	}

	/**
	 * Passes the wrapper-only flag to the superclass and sets no element name here.
	 */
	public ODataEntry(boolean isOnlyWrapperElement) {
		super(isOnlyWrapperElement);
	}

	protected ODataEntry(int[] tokens, String[] values) {
		super(tokens, values);
	}
	
	public ODataEntry(JsonObject jsonObject) {
		super("entry", true);
		setElementName(prefixMapping.get("http://www.w3.org/2005/Atom") + ':' + "entry");
		// The JSON is kept as it is. materialize turns it into the document tree the first time a
		// getter needs it.
		this.jsonObject = jsonObject;
		this.isMaterialized = false;
	}

	/** The schema. */
	protected transient IODataSchema schema;

	/**
	 * Derived on demand from the entry id by parseCollectionId unless setCollectionId sets it. It
	 * stays null while the id is missing.
	 */
	protected String collectionId;

	@Override
	public IODataEntry.cacheState getCachestate() {
		return Cachestate;
	}

	@Override
	public void setCachestate(IODataEntry.cacheState cachestate) {
		Cachestate = cachestate;
	}

	@Override
	public boolean getIsLocal() {
		return isLocalEntry;
	}

	@Override
	public void setIsLocal(boolean islocal) {
		isLocalEntry = islocal;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataLink> getActionLinks() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		// Only link children whose semantics attribute in the data namespace equals "action" are
		// returned.
		List<IParserDocument> docs = getDocumentsWithAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":semantics", "action", atomPref + ":link");
		List<IODataLink> res = new ArrayList<IODataLink>();
		// schema is dereferenced here, so setSchema must have been called. Each link gets the
		// service document's base URL.
		String url = schema.getServiceDocument().getBaseUrl();

		for (IParserDocument doc : docs) {
			ODataLink link = new ODataLink((ParserDocument) doc);
			link.setBaseUrl(url);
			res.add(link);
		}
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAuthorName() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		// Reads the text of the name element nested inside the author element.
		return getValue(atomPref + ":author", atomPref + ":name");
	}

	@Override
	public Long getCacheTimestamp() {
		return cache_timestamp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCollectionId() {
		// The id is parsed only while collectionId is null, so a value that was set or parsed
		// earlier is kept. Without an id the field stays null, and every call parses again.
		if (collectionId == null) {
			parseCollectionId();
		}
		return collectionId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContentType() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getAttribute(atomPref + ":content", "type");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEtag() {
		// The etag is read as an attribute of the entry element itself, using the literal prefix
		// "m" rather than one from the prefix mapping.
		return getAttribute("m:etag");
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("boxing")
	@Override
	public String getFilterUrl() {
		this.materialize();
		// The URL is base + "/" + collection id + "?$filter=", followed by one "key eq 'value'"
		// clause per key property, joined by " and ". Base "svc", collection "Orders" and keys
		// Id=7 and Year=null give "svc/Orders?$filter=Id eq '7' and Year eq 'null'". The order of
		// the clauses follows the HashMap, so it is not fixed.
		String entityBase = schema.getServiceDocument().getBaseUrl();
		StringBuffer filterUrl = new StringBuffer(entityBase);
		// A slash is added only when the base lacks one, so "svc/" and "svc" both lead to
		// "svc/Orders".
		if (!entityBase.endsWith("/")) {
			filterUrl.append('/');
		}
		filterUrl.append(getCollectionId());
		filterUrl.append('?');
		filterUrl.append(FILTER);
		filterUrl.append('=');
		boolean first = true;
		for (Map.Entry<String, String> e : getKeyPropertyValues().entrySet()) {
			String key = e.getKey();
			String str = e.getValue();
			// A missing key value is written as the literal text null between the quotes.
			String value = str == null ? "null" : str;
			
			// The first flag puts " and " only between clauses, never before the first one.
			if(!first) {
				filterUrl.append(FILTER_AND);
			}
			else {
				first = false;
			}
			
			filterUrl.append(key)
				.append(FILTER_EQ)
				.append("'")
				.append(value)
				.append("'")
			;
		}

		return filterUrl.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getGPUseInSearchPropertiesData() {
		// Needs the schema. It matches properties whose use-in-search attribute equals "true"
		// (Boolean.TRUE.toString()), ignoring case. The visible-in-detail and visible-in-list
		// variants below differ only in the attribute name.
		return getPropertiesDataWithAttribute(
				getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer")
						+ ":use-in-search",
				Boolean.TRUE.toString(), true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getGPVisibleInDetailPropertiesData() {
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer")
				+ ":visible-in-detail", Boolean.TRUE.toString(),
				true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getGPVisibleInListPropertiesData() {
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer")
				+ ":visible-in-list", Boolean.TRUE.toString(),
				true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataIcon> getIcons() {
		this.materialize();
		// Each icon element in the data namespace becomes an ODataIcon that wraps that
		// sub-document and carries the base URL.
		List<IParserDocument> docs = getDocuments(prefixMapping.get(
				"http://www.sap.com/Protocols/SAPData") + ":icon");
		List<IODataIcon> res = new ArrayList<IODataIcon>();
		String url = schema.getServiceDocument().getBaseUrl();
		for (IParserDocument doc : docs) {
			ODataIcon icon = new ODataIcon((ParserDocument) doc);
			icon.setBaseUrl(url);
			res.add(icon);
		}

		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getValue(atomPref + ":id");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getKeyPropertyValues() {
		this.materialize();
		Map<String, String> res;
		// Without a schema, or without an entity type for the collection, the result is an empty
		// map rather than null.
		if (schema == null) {
			res = new HashMap<String, String>();
		} else {

			if (collectionId == null) {
				parseCollectionId();
			}

			IODataEntityType entityType = schema
					.getEntityTypeForCollection(collectionId);
			if (entityType == null) {
				res = new HashMap<String, String>();
			} else {
				List<String> keyPropertyNames = entityType
						.getKeyPropertyNames();
				res = new HashMap<String, String>();
				for (String keyPropertyName : keyPropertyNames) {
					// Each key name from the entity type maps to whatever getPropertyValue yields
					// for it in this entry, so an absent key property still gets an entry in the
					// map.
					res.put(keyPropertyName,
							getPropertyValue(keyPropertyName));
				}
			}
		}

		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getLastUpdated() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		String value = getValue(atomPref + ":updated");
		if (value != null) {
			// The patterns are tried in order and the first one that parses wins. With no updated
			// element, or with no pattern that parses, the result is null.
			for (String pattern : EDMDATETIME_PATTERNS) {
				try {
					SimpleDateFormat DF = new SimpleDateFormat(pattern);
					return DF.parse(value);
				} catch (Exception e) {
					// ignore, continue to next format
				}
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataLink> getLinks() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		// Returns every Atom link child, whatever its rel.
		List<IParserDocument> docs = getDocuments(atomPref + ":link");
		List<IODataLink> res = new ArrayList<IODataLink>();
		String url = schema.getServiceDocument().getBaseUrl();
		for (IParserDocument doc : docs) {
			ODataLink link = new ODataLink((ParserDocument) doc);
			link.setBaseUrl(url);
			res.add(link);
		}
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMediaSrc() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getAttribute(atomPref + ":content", "src");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getPropertiesData() {
		this.materialize();
		List<IODataProperty> properties;
		// Without a schema this throws. Without a collection id or a matching entity type it
		// returns an empty list.
		if (schema == null) {
			throw new IllegalArgumentException(
					"OData schema should be set by setSchema method to use this method");
		}
		if (collectionId == null) {
			parseCollectionId();
		}
		if (schema == null || collectionId == null) {
			properties = new ArrayList<IODataProperty>();
		} else {
			IODataEntityType entityType = schema
					.getEntityTypeForCollection(collectionId);
			if (entityType == null) {
				properties = new ArrayList<IODataProperty>();
			} else {
				// The property objects the entity type returns are filled in place with this
				// entry's values and are returned as they are.
				properties = entityType.getProperties();
				for (IODataProperty property : properties) {
					fillPropertyData(property);
				}
			}
		}
		return properties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getPropertiesDataWithAttribute(
			String attrName, String attrValue) {
		return getPropertiesDataWithAttribute(attrName, attrValue, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getPropertiesDataWithAttribute(
			String attrName, String attrValue, boolean mustHaveAttr) {
		this.materialize();
		// Both arguments are required, and a null name or value throws before any lookup.
		if (attrName == null) {
			throw new IllegalArgumentException(
					"Argument 'attributeName' must not be null.");
		}
		if (attrValue == null) {
			throw new IllegalArgumentException(
					"Argument 'attributeValue' must not be null.");
		}

		List<IODataProperty> properties = null;
		if (schema == null) {
			throw new IllegalArgumentException(
					"OData schema should be set by setSchema method to use this method");
		}
		if (collectionId == null) {
			parseCollectionId();
		}
		if (schema == null || collectionId == null) {

			properties = new ArrayList<IODataProperty>();
		} else {
			IODataEntityType entityType = schema
					.getEntityTypeForCollection(collectionId);
			if (entityType != null) {
				List<IODataProperty> properties1 = entityType.getProperties();
				properties = new ArrayList<IODataProperty>();
				for (int i = 0; i < properties1.size(); i++) {
					IODataProperty property = properties1.get(i);
					String actAttrValue = property.getAttribute(attrName);
					// The match ignores case, so the attribute value "True" matches "true". Simple
					// matches are returned as the entity type supplies them. Complex matches get
					// their child tree filled, with matchWholeTree set.
					if (attrValue.equalsIgnoreCase(actAttrValue)
							&& (!mustHaveAttr || actAttrValue != null)) {
						if (property.isComplex()) {
							fillPropertyDataWithAttribute(property, attrName,
									attrValue, true);
						}
						properties.add(property);
					}
				}
			}
		}
		return properties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IParserDocument getPropertiesDocument() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		String mdPref = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		IParserDocument doc;
		// The first call probes for content/properties and caches the outcome, so later calls go
		// straight to the right path.
		if (this.arePropertiesUnderContent == NOT_TESTED) {
			doc = getDocument(atomPref + ":content", mdPref + ":properties");
			if (doc != null) {
				this.arePropertiesUnderContent = TRUE;
				return doc;
			} else {
				this.arePropertiesUnderContent = FALSE;
			}
		}
		if (this.arePropertiesUnderContent == TRUE) {
			doc = getDocument(atomPref + ":content", mdPref + ":properties");
		} else {
			doc = getDocument(mdPref + ":properties");
		}
		return doc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPropertyValue(String... propertyPath) {
		this.materialize();
		if (propertyPath == null) {
			throw new IllegalArgumentException(
					"Argument 'propertyPath' must not be null.");
		}

		String res;

		// Complex entities use the inherited function-import lookup, and only this branch accepts
		// an empty path.
		if (isComplexEntity) {
			res = getFunctionImportComplexPropertyValue(propertyPath);
		} else {
			if (propertyPath.length == 0) {
				throw new IllegalArgumentException(
						"Argument 'propertyPath' must contain at least one property name.");
			}

			String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
			String mdPref = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
			int len = propertyPath.length;
			// Same probe as getPropertiesDocument, sharing the same cached outcome.
			if (this.arePropertiesUnderContent == NOT_TESTED) {
				if (getDocument(atomPref + ":content",
						mdPref + ":properties") != null) {
					this.arePropertiesUnderContent = TRUE;
				} else {
					this.arePropertiesUnderContent = FALSE;
				}
			}

			String[] path;
			// The path {"d:Price"} becomes {"<atom>:content", "<md>:properties", "d:Price"} when
			// properties sit under content, and {"<md>:properties", "d:Price"} otherwise. The
			// caller's names are copied unchanged.
			if (this.arePropertiesUnderContent == TRUE) {
				path = new String[len + 2]; // two fixed elements "content"
											// and "properties"
				path[0] = atomPref + ":content";
				path[1] = mdPref + ":properties";
				System.arraycopy(propertyPath, 0, path, 2, len); // copy all user
																	// data!
			} else {
				path = new String[len + 1]; // one fixed element "properties"
				path[0] = mdPref + ":properties";
				System.arraycopy(propertyPath, 0, path, 1, len); // copy all user
																	// data!
			}
			res = getValue(path);
		}
		return res;
	}

	/**
	 * Adds val units of the Calendar field to date in the default time zone. A null or empty val
	 * returns date unchanged, and a non-integer val such as "x" raises ParseException. Calendar
	 * carries any overflow, so adding 13 to MONTH lands one year and one month later.
	 */
	static private Date addToDateField(Date date, int field, String val) {
		if ((val != null) && (val.length() > 0)) {
			try {
				int intVal = Integer.parseInt(val);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(field, intVal);
				date = cal.getTime();
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseException();
			}
			
		}
		return date;
	}

	/**
	 * Reads an ISO-8601 style duration such as "P1DT2H30M" as an offset from the epoch in the
	 * default time zone. That example gives 1 day + 2 h + 30 min added to Date(0) through
	 * Calendar. Fractional seconds are scaled to milliseconds, so ".5S" adds 500 ms.
	 * The pattern is unanchored and every group is optional, so find() succeeds on almost any
	 * string and leaves the date at 0.
	 */
	protected long parseEdmTime(String val) {
		Date date = new Date(0);
		Pattern p = Pattern
				.compile("P((\\d+)Y)?((\\d+)M)?((\\d+)D)?(T((\\d+)H)?((\\d+)M)?((\\d+)(\\.(\\d+))?S)?)?");
		Matcher m = p.matcher(val);
		if (m.find()) {
			String year = m.group(2);
			String month = m.group(4);
			String day = m.group(6);
			String hour = m.group(9);
			String minute = m.group(11);
			String second = m.group(13);
			String milliseconds = m.group(15);
			// The fields are added from the largest unit to the smallest, each on top of the
			// previous result.
			date = addToDateField(date, Calendar.YEAR, year);
			date = addToDateField(date, Calendar.MONTH, month);
			date = addToDateField(date, Calendar.DAY_OF_MONTH, day);
			date = addToDateField(date, Calendar.HOUR_OF_DAY, hour);
			date = addToDateField(date, Calendar.MINUTE, minute);
			date = addToDateField(date, Calendar.SECOND, second);
			// The fraction is padded with two zeros and cut to three digits, so "25" gives "250"
			// and "1234" gives "123".
			date = addToDateField(date, Calendar.MILLISECOND, milliseconds == null ? null : (milliseconds + "00").substring(0, 3));
		} else {
			throw new ParseException();
		}
		return date.getTime();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T getPropertyValueParsed(String... propertyPath) {
		this.materialize();
		if (propertyPath == null) {
			throw new IllegalArgumentException(
					"Argument 'propertyPath' must not be null!");
		}
		int len = propertyPath.length;
		if (len == 0) {
			throw new IllegalArgumentException(
					"Argument 'propertyPath' must not be empty!");
		}
		T value = null;
		// The raw text comes from getPropertyValue on the full path. The type comes from walking
		// the schema: the first name is looked up on the entity type, and later names go through
		// child property data that fillPropertyData attaches.
		String strVal = getPropertyValue(propertyPath);
		if (strVal != null) {
			String name = propertyPath[0];
			if (name == null) {
				throw new IllegalArgumentException(
						"Argument 'propertyPath' must contain null!");
			}
			if (schema == null) {
				throw new IllegalAccessError(
						"Invalid state, schema is not set for the entry.");
			}
			// getCollectionId parses the id when needed. The getPropertyValue call above has
			// already materialized the entry.
			IODataEntityType et = schema.getEntityTypeForCollection(getCollectionId());
			if (et == null) {
				throw new IllegalAccessError(
						"Invalid state, invalid schema or collectionId is set for the entry.");
			}
			IODataProperty prop = et.getProperty(name);
			if (prop != null) {
				fillPropertyData(prop);
				for (int i = 1; i < len; i++) {
					name = propertyPath[i];
					if (name == null) {
						throw new IllegalArgumentException(
								"Argument 'propertyPath' must contain null!");
					}
					prop = prop.getChildPropertyData(name);
					if (prop == null) {
						// If a path step is missing from the schema, the result is null even
						// though a string value was found.
						return value;
					}
				}
				// A complex target returns the filled property object itself instead of a
				// converted value.
				if (prop.isComplex()) {
					value = (T) prop;
				} else {
					try {
						String edmType = prop.getType();
						if (edmType == null) {
							// Without a declared type, the raw string is returned.
							value = (T) strVal;
						} else {
							// "Edm.Int32" becomes "INT32" and selects EDMSIMPLETYPES.INT32, which
							// yields an Integer. A name not in the enum makes valueOf throw, and
							// the catch below turns that into a ClassCastException.
							edmType = edmType.toUpperCase();
							if (edmType.startsWith("EDM.")) {
								edmType = edmType.substring("EDM.".length());
							}
							EDMSIMPLETYPES edmTypeEnum = EDMSIMPLETYPES
									.valueOf(edmType);
							switch (edmTypeEnum) {
							case TIME:
								// TIME yields a Long of milliseconds from parseEdmTime, not a
								// Date.
								long msecTime = parseEdmTime(strVal);
								value = (T) (Long.valueOf(msecTime));
								break;
							case DATETIME:
								SimpleDateFormat DF;
								for (String pattern : EDMDATETIME_PATTERNS) {
									try {
										DF = new SimpleDateFormat(pattern);
										Date dateTime = DF.parse(strVal);
										value = (T)dateTime;
										// The break leaves the pattern loop on the first
										// successful parse. If no pattern parses, value stays null
										// and the check below throws.
										break;
									} catch (Exception e) {
										// ignore, continue to next format
									}
								}
								if(value == null) {
									throw new ParseException(
											"DateTime value could not be parsed.");
								}
								break;
							case DATETIMEOFFSET:
								// Each known pattern is tried in turn; if none
								// matches a parse exception is thrown.
								SimpleDateFormat DF1;
								for (String pattern : EDMDATETIMEOFFSET_PATTERNS) {
									try {
										DF1 = new SimpleDateFormat(pattern);
										Date dateTime = DF1.parse(strVal);
										value = (T)dateTime;
										break;
									} catch (Exception e) {
										// ignore, continue to next format
									}
								}
								if(value == null) {
									throw new ParseException(
											"DateTimeOffset value could not be parsed.");
								}
								break;
							case BINARY:
								// BINARY returns the UTF-8 bytes of the text.
								value = (T) (strVal.getBytes(Charset.forName("UTF-8")));
								break;
							case BOOLEAN:
								value = (T) (Boolean.valueOf(strVal));
								break;
							case BYTE:
								// The text is parsed as a short and narrowed, so "200" gives -56
								// and "255" gives -1. Text outside the short range throws.
								value = (T) (Byte.valueOf((byte) Short.parseShort(strVal)));
								break;
							case DECIMAL:
								value = (T) (new BigDecimal(strVal));
								break;
							case DOUBLE:
								value = (T) (Double.valueOf(strVal));
								break;
							case FLOAT:
								value = (T) (Float.valueOf(strVal));
								break;
							case INT16:
								value = (T) (Short.valueOf(strVal));
								break;
							case INT32:
								value = (T) (Integer.valueOf(strVal));
								break;
							case INT64:
								value = (T) (Long.valueOf(strVal));
								break;
							case SBYTE:
								value = (T) (Byte.valueOf(strVal));
								break;
							case SINGLE:
								value = (T) (Float.valueOf(strVal));
								break;
							default:
								value = (T) strVal;
								break;
							}
						}
					} catch (Exception e) {
						// Any failure here, including the ParseException from the date cases,
						// surfaces as a ClassCastException.
						e.printStackTrace();
						throw new ClassCastException(
								"Property value could not cast to the expected type");
					}
				}
			}
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public  List<String> getPropertyValues(List<String[]> propertyPaths) {
		this.materialize();
		 List<String> res = new ArrayList<String>();
		 // Paths are resolved relative to the properties document, so they leave out content and
		 // properties. Null or empty paths are skipped, so the result can be shorter than the
		 // input list. Each value is null when there is no properties document.
		 IParserDocument pd = getPropertiesDocument();
		for(String[] path : propertyPaths) {
			if(path != null && path.length != 0) {
				res.add(pd != null ? pd.getValue(path) : null);
			}
		}
		
		return res;
	}
	
	@Override
	public Map<String, String> getPropertyValues() {
		this.materialize();
		Map<String, String> res = new HashMap<String, String>();
		// Needs a schema, because getPropertiesData throws without one.
		List<IODataProperty> properties = getPropertiesData();
		
		for(IODataProperty property : properties) {
			addPropertyValues(property, res, "");
		}
		return res;
	}
	
	protected void addPropertyValues(IODataProperty property, Map<String, String>  collector, String propertyName) {
		// Names of nested properties are joined with a space, so City under Address becomes
		// "Address City". A later property with the same flattened name overwrites an earlier one.
		String name = propertyName.length() > 0 ? propertyName + ' ' + property.getName() : property.getName();
		if (!property.isComplex()) {
			collector.put(name, property.getValue());
		} else {
			List<IODataProperty> properties = property.getChildPropertiesData();
			for (IODataProperty p : properties) {
				addPropertyValues(p, collector, name);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataLink> getRelatedDataLinks() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		List<IParserDocument> docs = getDocuments(atomPref + ":link");
		List<IODataLink> res = new ArrayList<IODataLink>();
		// Needs the schema both for the base URL and for resolving each related link's target
		// collection.
		String url = schema.getServiceDocument().getBaseUrl();
		for (IParserDocument doc : docs) {
			ODataLink link = new ODataLink((ParserDocument) doc);
			String rel = link.getRel();
			// Links without a rel are skipped. Only links whose rel
			// contains "/related/" are returned, each with its target collection resolved.
			if (rel != null && rel.contains("/related/")) {
				resolveTargetCollection(link);
				link.setSchema(schema);
				link.setBaseUrl(url);
				res.add(link);
			}
		}
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IODataProperty> getSAPSearchablePropertiesData() {
		// Needs the schema. It returns properties whose searchable attribute in the data namespace
		// equals "true", ignoring case.
		return getPropertiesDataWithAttribute(getPrefix("http://www.sap.com/Protocols/SAPData")
						+ ":searchable", Boolean.TRUE.toString(), true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IODataSchema getSchema() {
		return this.schema;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IODataLink getSelfLink() {
		// Prefers the first link whose rel is "self", falls back to the first whose rel is "edit",
		// and otherwise returns null. The rel is compared ignoring case.
		List<IParserDocument> docs = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		IODataLink res = null;
		String url = schema.getServiceDocument().getBaseUrl();
		for (IParserDocument doc : docs) {
			ODataLink link = new ODataLink((ParserDocument) doc);
			String rel = link.getRel();
			if (rel != null && rel.equalsIgnoreCase("self")) {
				link.setBaseUrl(url);
				res = link;
				break;
			}
		}
		if(res == null) {
			for (IParserDocument doc : docs) {
				ODataLink link = new ODataLink((ParserDocument) doc);
				String rel = link.getRel();
				if (rel != null && rel.equalsIgnoreCase("edit")) {
					link.setBaseUrl(url);
					res = link;
					break;
				}
			}
			
		}

		return res;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IODataLink getSubscriptionLink() {
		List<IParserDocument> docs = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		IODataLink subscriptionLink = null;
		String url = this.schema.getServiceDocument().getBaseUrl();
		for (IParserDocument doc : docs) {
			ODataLink link = new ODataLink((ParserDocument) doc);
			String rel = link.getRel();
			// Only the first link whose rel ends in "rel#subscribe" is returned, and null when
			// there is none.
			if (rel != null && rel.endsWith("rel#subscribe")) {
				link.setBaseUrl(url);
				subscriptionLink = link;
				break;
			}
		}
		return subscriptionLink;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSummary() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getValue(atomPref + ":summary");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		this.materialize();
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		return getValue(atomPref + ":title");
	}

	/**
	 * Parses collection id.
	 */
	protected void parseCollectionId() {
		// Takes the last "/" segment of the id and cuts it before the first "(". "svc/Orders(7)"
		// and "svc/Orders" both give "Orders". split drops trailing empty parts, so "svc/Orders/"
		// gives "Orders" as well.
		String id = getId();
		if (id != null) {
			String[] parts = id.split("/");
			int len = parts.length;
			// An id made only of slashes, such as "/", splits into an empty array and leaves
			// collectionId unchanged.
			if (len != 0) {
				String lastPart = parts[len - 1];
				int idx = lastPart.indexOf('(');
				if (idx < 0) {
					collectionId = lastPart;
				} else {
					collectionId = lastPart.substring(0, idx);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putComplexPropertyValue(String propertyValue,
			String... propertyName) {
		if (propertyName == null) {
			throw new IllegalArgumentException(
					"Argument 'propertyName' must not be null.");
		}
		if (propertyValue == null) {
			throw new IllegalArgumentException(
					"Argument 'propertyValue' must not be null.");
		}

		getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices");
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		String mdPref = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		// Values go under a top-level properties element when one exists. Otherwise they go under
		// content/properties, and the content element's type attribute is set to content_type.
		IParserDocument props = getDocument(mdPref + ":properties");

		int len = propertyName.length;
		List<String> pathList = new ArrayList<String>();
		if(props!=null)
			pathList.add(mdPref + ":properties");
		else {
			pathList.add(atomPref + ":content");
			pathList.add(mdPref + ":properties");
			putAttribute(this.content_type, atomPref + ":content", "type");
		}
		// The test is a substring match, so any segment that contains "content" or "properties" is
		// left out of the path.
		for (String name : propertyName) {
			// path segments naming the content or properties element are already part of the path
			if (name.indexOf("content") < 0 && name.indexOf("properties") < 0) {
				String propName = name;
				// Unprefixed names get the data services prefix. For ("Berlin", "Address", "City")
				// with no top-level properties element, the path is content, properties,
				// <d>:Address, <d>:City.
				if (name.indexOf(':') < 0) {
					propName = getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices") + ':' + name;
				}
				pathList.add(propName);
			}
		}
		putValue(propertyValue, pathList.toArray(new String[pathList.size()]));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putContentType(String contentType) {
		if (contentType == null) {
			throw new IllegalArgumentException(
					"Argument 'contentType' must not be null.");
		}
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		// Overwrites the type attribute of the content element with the given value.
		putAttribute(contentType, atomPref + ":content", "type");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putDocument(IParserDocument document, String... path) {
		// Inserting a sub-document can add or move a properties element, so the cached location is
		// cleared and probed again on the next read.
		this.arePropertiesUnderContent = NOT_TESTED;
		super.putDocument(document, path);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putId(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'id' must not be null.");
		}
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(value, atomPref + ":id");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putMediaSrc(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'mediaSrc' must not be null.");
		}
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		putAttribute(value, atomPref + ":content", "src");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putPropertyValue(String propertyName, String propertyValue) {
		// Delegates with force set to true, so the value is always written.
		putPropertyValue(propertyName, propertyValue, true);
	}
	
	@Override
	public void putPropertyValue(String propertyName, String propertyValue, boolean force) {
		if (propertyName == null) {
			throw new IllegalArgumentException("Argument 'propertyName' must not be null.");
		}
		if (propertyValue == null) {
			throw new IllegalArgumentException("Argument 'propertyValue' must not be null.");
		}
		// With force set to false, nothing is written.
		if (force) {
			String propName;
			// A name that already contains ':' is used as it is. Any other name gets the data
			// services prefix.
			if (propertyName.indexOf(':') < 0) {
				propName = getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices") + ':' + propertyName;
			} else {
				propName = propertyName;
			}
			String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
			String mdPref = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

			// An existing top-level properties element takes the value. Otherwise it is put under
			// content/properties.
			if (getDocument(mdPref + ":properties") != null) {
				putValue(propertyValue, mdPref + ":properties", propName);
			} else {
				putValue(propertyValue, atomPref + ":content", mdPref + ":properties", propName);
				// The type attribute is added only when it is absent and the entry is not JSON, so
				// a type set earlier, for example by putContentType, is kept.
				if (getAttribute(atomPref + ":content", "type") == null && !isJson) {
					putAttribute(this.content_type, atomPref + ":content", "type");
				}
			}
			
		}
	}

	/**
	 * Fill property data with attribute.
	 *
	 * @param property
	 *            the property
	 * @param attribute
	 *            the attribute
	 * @param value
	 *            the value
	 * @param matchWholeTree
	 *            whether simple child properties without the attribute are filled too
	 * @param path
	 *            the path
	 */
	protected void fillPropertyDataWithAttribute(IODataProperty property,
			String attribute, String value, boolean matchWholeTree,
			String... path) {
		String[] nextPath;
		int len = path.length;
		// nextPath is the parent path plus one slot. It holds the property name, for simple and
		// complex properties alike, as in fillPropertyData.
		nextPath = new String[len + 1];
		System.arraycopy(path, 0, nextPath, 0, len);
		if (!property.isComplex()) {
			nextPath[len] = property.getName();
			property.setValue(getPropertyValue(nextPath));
		} else {
			IODataComplexType complexType = schema
					.getComplexType(property.getType());
			if (complexType != null) {
				String name = property.getName();
				if (name != null) {
					nextPath[len] = name;
					List<IODataProperty> properties = complexType
							.getProperties();
					for (int i = 0, size = properties.size(); i < size; i++) {
						IODataProperty actProp = properties.get(i);
						boolean continueWithChild = false;
						if (actProp.isComplex()) {
							continueWithChild = true;
						} else {
							String attrVal = actProp.getAttribute(attribute);
							// Complex children are always descended into. Simple children are
							// filled when their attribute equals value ignoring case, or, with
							// matchWholeTree, when they lack the attribute.
							if (value.equalsIgnoreCase(attrVal) || (matchWholeTree && attrVal == null))
								continueWithChild = true;
						}
						if (continueWithChild)
							fillPropertyDataWithAttribute(actProp, attribute,
									value, matchWholeTree, nextPath);
						// Each child is attached whether it was filled or not, so the complex
						// property lists every child of its type.
						property.putChildPropertyData(actProp);
					}

				}
			}
		}
	}

	/**
	 * Fill property data.
	 *
	 * @param property
	 *            the property
	 * @param path
	 *            the path
	 */
	protected void fillPropertyData(IODataProperty property,
			String... path) {
		String[] nextPath;
		int len = path.length;
		nextPath = new String[len + 1];
		System.arraycopy(path, 0, nextPath, 0, len);
		// For complex Address with child City, City is filled from the path {"Address", "City"},
		// which getPropertyValue then prefixes with properties, and with content where needed.
		nextPath[len] = property.getName();
		if (!property.isComplex()) {
			property.setValue(getPropertyValue(nextPath));
		} else {
			// A complex type the schema does not know leaves the property as it is.
			IODataComplexType complexType = schema
					.getComplexType(property.getType());
			if (complexType != null) {
				// The entity type may have attached the children unfilled; the filled ones replace them.
				while (property.removeDocument("Property")) {
				}
				List<IODataProperty> properties = complexType
						.getProperties();
				// Each child gets this property's path as its parent path, so nesting of any depth
				// builds up the full element path.
				for (IODataProperty actProp : properties) {
					fillPropertyData(actProp, nextPath);
					property.putChildPropertyData(actProp);
				}
			}
		}
	}

	/** Cache timestamp **/
	@Override
	public void setCacheTimestamp(Long cache_timestamp) {
		this.cache_timestamp = cache_timestamp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAuthorName(String value) {
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(value, atomPref + ":author", atomPref + ":name");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSchema(IODataSchema schema) {
		this.schema = schema;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSummary(String value) {
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(value, atomPref + ":summary");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTitle(String value) {
		String atomPref = prefixMapping.get("http://www.w3.org/2005/Atom");
		putValue(value, atomPref + ":title");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(BufferedWriter bw) throws PersistenceException {
		try {
			// The superclass lines come first, then the collection id on its own line. A null id
			// writes only the line break.
			super.write(bw);
			if (collectionId != null) {
				bw.write(collectionId);
			}
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PersistenceException(
					254004,
					"Writing document has failed.", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void read(BufferedReader br) throws PersistenceException {
		try {
			super.read(br);
			BoundedBufferedReader bbr = new BoundedBufferedReader(br);
			// Reads the single line that write() added after the superclass data.
			collectionId = bbr.readLine();
		} catch (IOException e) {
			throw new PersistenceException(
					254005,
					"Reading document has failed.", e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Field order must match readExternal exactly. A null collectionId is written as "" and a
		// null cache_timestamp as 0, as write() does for the id. The stream is left open, so further
		// objects can be written after this one.
		super.writeExternal(out);
		out.writeBoolean(this.isMaterialized);
		out.writeUTF(this.collectionId == null ? "" : this.collectionId);
		out.writeObject(this.Cachestate);
		out.writeBoolean(this.isLocalEntry);
		out.writeLong(this.cache_timestamp == null ? 0 : this.cache_timestamp);
		out.writeInt(this.arePropertiesUnderContent);
		out.writeUTF(this.content_type);
		out.flush();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		try {
			super.readExternal(in);
			// The fields are read in the same order writeExternal writes them: materialized flag,
			// collection id, cache state, local flag, timestamp, probe state, content type.
			isMaterialized = in.readBoolean();
			collectionId = in.readUTF();
			this.Cachestate = (IODataEntry.cacheState) in.readObject();
			this.isLocalEntry = in.readBoolean();
			this.cache_timestamp = in.readLong();
			this.arePropertiesUnderContent = in.readInt();
			this.content_type = in.readUTF();
		} catch (ParseException e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}


	/**
	 * For a rel ending in ".../related/Orders", the last segment "Orders" is the navigation
	 * property looked up with this entry's collectionId. The link receives the result, which is
	 * also returned. A rel without "/related/", or one ending in "/", returns null and leaves the
	 * link untouched.
	 */
	protected String resolveTargetCollection(IODataLink link) {
		String targetCollection = null;
		String rel = link.getRel();
		if (rel != null) {
			if (rel.contains("/related/")) {
				int idx = rel.lastIndexOf('/');
				if (idx >= 0 && idx < rel.length() - 1) {
					String linkName = rel.substring(idx + 1);
					targetCollection = schema
							.getTargetCollectionIdForNavigationProperty(
									collectionId, linkName);
					link.setTargetCollectionId(targetCollection);
				}
			}
		}
		return targetCollection;
	}

	@Override
	public ODataEntry clone() {
		// super.clone() supplies the copied document tree. The remaining fields are copied by
		// assignment, so schema, JSON object and cache state are shared with the original, not
		// duplicated.
		ODataEntry clone = new ODataEntry(super.clone(), this.schema);
		clone.arePropertiesUnderContent	= this.arePropertiesUnderContent;
		clone.cache_timestamp = this.cache_timestamp;
		clone.Cachestate = this.Cachestate;
		clone.collectionId = this.collectionId;
		clone.content_type = this.content_type;
		clone.isLocalEntry = this.isLocalEntry;
		clone.isMaterialized = this.isMaterialized;
		clone.jsonObject = this.jsonObject;
		clone.schema = this.schema;
		return clone;
	}
	
	public ODataEntry(IODataSchema schema) {
		// this() sets the Atom entry element name before the schema is stored.
		this();
		this.schema = schema;
	}

	public ODataEntry(ParserDocument doc, IODataSchema schema) {
		this(doc);
		this.schema = schema;
	}

	public ODataEntry(ParserDocument doc) {
		// Wraps an existing parsed document. isMaterialized keeps its default of true, so no JSON
		// step follows.
		super(doc);
	}
	
	/**
	 * One pass over the JSON members copies them into the tree. "__metadata" supplies the id,
	 * content type, media source and an edit-media link. Object members become complex values or
	 * deferred links. Every other member becomes a simple property.
	 */
	protected void materialize() {
		if(!isMaterialized) {
			for (Map.Entry<String, JsonValue> next : this.jsonObject.entrySet()) {
					if(next.getKey().equalsIgnoreCase("__metadata")) {
						String content_type = "";
						this.putId(next.getValue().getAsJsonObject().get("uri").getAsString());
						if(next.getValue().getAsJsonObject().has("content_type")) {
							content_type = next.getValue().getAsJsonObject().get("content_type").getAsString();
							this.putContentType(content_type);
						}
						if(next.getValue().getAsJsonObject().has("media_src")) {
							this.putMediaSrc(next.getValue().getAsJsonObject().get("media_src").getAsString());
						}
						if(next.getValue().getAsJsonObject().has("edit_media")) {
							ODataLink oDataLink = new ODataLink();
							// The edit-media link reuses the content type read just above, which
							// stays empty when the metadata has none.
							oDataLink.putAttribute(content_type, "type");
							oDataLink.putAttribute("edit-media", "rel");
							oDataLink.putAttribute(next.getValue().getAsJsonObject().get("edit_media").getAsString(), "href");
							this.putDocument(oDataLink.getDocument());
						}
					} else {
						if(next.getValue().isJsonObject()) {
							String linkBinder = next.getKey();
							JsonObject next_value = next.getValue().getAsJsonObject();
							// An object that carries its own "__metadata" is a complex value. Each
							// of its other members is written under a property named after the
							// outer key, so {"Address": {"__metadata": ..., "City": "Berlin"}}
							// gives Address/City = "Berlin".
							if(next_value.has("__metadata")) {
								for (Map.Entry<String, JsonValue> nextComplexProp : next_value.entrySet()) {
									if(!nextComplexProp.getKey().equalsIgnoreCase("__metadata")) {
										this.putComplexPropertyValue(nextComplexProp.getValue().getAsString(), linkBinder, nextComplexProp.getKey());
									}
								}
							} else {
								// An object with "__deferred" becomes a link whose href is the
								// deferred uri and whose title is the member name. Objects with
								// neither key are skipped.
								if(next_value.has("__deferred")) {
									String href = next_value.get("__deferred").getAsJsonObject().get("uri").getAsString();
									ODataLink oDataLink = new ODataLink();
									oDataLink.putAttribute(href, "href");
									oDataLink.putAttribute(linkBinder, "title");
									this.putDocument(oDataLink.getDocument());
								}
							}
						} else {
							String nextSimpleProp = "";
							// A JSON null is stored as an empty string, because putPropertyValue
							// rejects null.
							if(!next.getValue().isJsonNull()) {
								nextSimpleProp = next.getValue().getAsString();
							}
							this.putPropertyValue(next.getKey(),nextSimpleProp);

						}
					}
				}
			// Set only after every member has been copied.
			isMaterialized = true;
			
		}
	}

}
