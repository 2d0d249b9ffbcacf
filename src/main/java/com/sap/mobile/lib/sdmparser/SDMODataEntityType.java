/*
 * Wraps an EntityType element and returns its key names, properties and navigation properties as
 * wrapper objects, plus properties filtered by an attribute value. getProperties resolves property
 * types that do not start with EDM against the schema given by setSchema, so that schema must be
 * set before such types are read. The GenericPlayer and SAP search accessors are thin calls to
 * getPropertiesWithAttribute that differ only in the attribute name and the searchLinked flag.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SDMODataEntityType extends SDMParserDocument implements ISDMODataEntityType {

	private static final long serialVersionUID = 3161500573667126583L;

	/**
	 * Read only by getProperties, to look up complex types by name.
	 */
	private ISDMODataSchema schema;

	/**
	 * Instantiates empty document with root element "EntityType".
	 */
	public SDMODataEntityType() {
		super("EntityType");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataEntityType(SDMParserDocument document) {
		super(document);
	}

	protected SDMODataEntityType(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	/**
	 * Passes searchLinked as true, unlike the two visible-in accessors below, which use the
	 * two-argument overload that passes false.
	 */
	public List<ISDMODataProperty> getGPUseInSearchPropertiesData() {
		return getPropertiesWithAttribute(this.getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":use-in-search",
				Boolean.TRUE.toString(), true);
	}

	public List<ISDMODataProperty> getGPVisibleInDetailPropertiesData() {
		return getPropertiesWithAttribute(this.getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":visible-in-detail",
				Boolean.TRUE.toString());
	}

	public List<ISDMODataProperty> getGPVisibleInListPropertiesData() {
		return getPropertiesWithAttribute(this.getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":visible-in-list",
				Boolean.TRUE.toString());
	}

	/**
	 * Collects the Name attribute of each PropertyRef under Key.
	 */
	public List<String> getKeyPropertyNames() {
		return getAttributes("Key", "PropertyRef", "Name");
	}

	public String getName() {
		return getAttribute("Name");
	}

	public List<ISDMODataNavigationProperty> getNavigationProperties() {
		List<ISDMParserDocument> docs = getDocuments("NavigationProperty");
		List<ISDMODataNavigationProperty> properties = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			properties.add(new SDMODataNavigationProperty((SDMParserDocument) doc));
		}
		return properties;
	}

	public ISDMODataNavigationProperty getNavigationProperty(String name) {
		// Takes the first NavigationProperty whose Name equals the argument; an empty match list
		// yields null.
		List<ISDMParserDocument> docs = getDocumentsWithAttribute("Name", name,
				new String[] { "NavigationProperty" });
		if (name == null) {
			throw new IllegalArgumentException("Argument 'name' must not be null.");
		}
		return docs.isEmpty() ? null : new SDMODataNavigationProperty((SDMParserDocument) docs.get(0));
	}

	/**
	 * The EDM prefix test ignores case. A type such as "MyNs.Address" yields the name "Address"
	 * after the last dot, and a type with no dot gives index -1, so the whole string is used.
	 * Child properties are attached only when exactly one ComplexType matches; with zero or
	 * several matches, the property is returned without children.
	 */
	public List<ISDMODataProperty> getProperties() {
		List<ISDMParserDocument> docs = getDocuments("Property");
		List<ISDMODataProperty> properties = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			String type = doc.getAttribute("Type");
			String typeUpper = type.toUpperCase();
			if (typeUpper.startsWith("EDM")) {
				properties.add(new SDMODataProperty((SDMParserDocument) doc));
				continue;
			}
			// Non-EDM types refer to a complex type of the schema; its properties become child properties
			int index = type.lastIndexOf(".");
			String complexTypeName = type.substring(index + 1);
			ISDMODataSchema schema = getSchema();
			List<ISDMParserDocument> complexTypeDocs = schema.getDocumentsWithAttribute("Name", complexTypeName,
					new String[] { "ComplexType" });
			ISDMODataProperty complexProperty = new SDMODataProperty((SDMParserDocument) doc);
			if (complexTypeDocs.size() == 1) {
				List<ISDMParserDocument> complexProperties = complexTypeDocs.get(0).getDocuments("Property");
				for (ISDMParserDocument property : complexProperties) {
					complexProperty.putChildPropertyData(new SDMODataProperty((SDMParserDocument) property));
				}
			}
			properties.add(complexProperty);
		}
		return properties;
	}

	public List<ISDMODataProperty> getPropertiesWithAttribute(String attribute, String value) {
		return getPropertiesWithAttribute(attribute, value, false);
	}

	/**
	 * searchLinked is forwarded unchanged to getDocumentsWithAttribute, and only Property elements
	 * are considered.
	 */
	public List<ISDMODataProperty> getPropertiesWithAttribute(String attribute, String value, boolean searchLinked) {
		List<ISDMParserDocument> docs = getDocumentsWithAttribute(attribute, value, searchLinked,
				new String[] { "Property" });
		List<ISDMODataProperty> properties = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			properties.add(new SDMODataProperty((SDMParserDocument) doc));
		}
		return properties;
	}

	/**
	 * Returns the first property whose Name matches, or null.
	 */
	public ISDMODataProperty getProperty(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Argument 'propertyName' must not be null.");
		}
		List<ISDMODataProperty> properties = getPropertiesWithAttribute("Name", name);
		return properties.isEmpty() ? null : properties.get(0);
	}

	public List<ISDMODataProperty> getSAPSearchablePropertiesData() {
		return getPropertiesWithAttribute(this.getPrefix("http://www.sap.com/Protocols/SAPData") + ":searchable",
				Boolean.TRUE.toString(), true);
	}

	protected ISDMODataSchema getSchema() {
		return schema;
	}

	/**
	 * The argument serves as the attribute name, and only properties whose value is "true" are
	 * returned, with linked documents searched too.
	 */
	public List<ISDMODataProperty> getSearchablePropertiesData(String entitySetName) {
		if (entitySetName == null) {
			throw new IllegalArgumentException("Argument 'searchAttributeName' must not be null.");
		}
		return getPropertiesWithAttribute(entitySetName, Boolean.TRUE.toString(), true);
	}

	/**
	 * Unlike the capability flags, this defaults to false: only an m:HasStream value equal to
	 * "true", ignoring case, returns true.
	 */
	public boolean hasStream() {
		String metadataPrefix = prefixMapping
				.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		return Boolean.TRUE.toString().equalsIgnoreCase(
				getAttribute(metadataPrefix + ":HasStream"));
	}

	protected void setSchema(ISDMODataSchema schema) {
		this.schema = schema;
	}

}
