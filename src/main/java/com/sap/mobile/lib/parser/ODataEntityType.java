/*
 * Wraps a parsed EntityType element of service metadata and answers questions about its
 * properties, key, navigation properties and stream flag by reading attributes and child documents
 * through the inherited lookups. Every property filter goes through getPropertiesWithAttribute,
 * which selects child Property documents by one attribute value and wraps each match in
 * ODataProperty. getProperties also needs the owning schema, set through setSchema, to expand
 * properties that are not EDM primitives into child properties taken from the matching complex
 * type. Namespaced attribute keys are built from the prefix the document declared for a namespace
 * URI plus a local name.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

public class ODataEntityType extends ParserDocument implements IODataEntityType {

	// --------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------

	private static final long serialVersionUID = 3161500573667126583L;

	// --------------------------------------------------------------------------
	// Data Members
	// --------------------------------------------------------------------------

	private IODataSchema schema;

	// --------------------------------------------------------------------------
	// Constructor/s
	// --------------------------------------------------------------------------

	public ODataEntityType() {
		super("EntityType");
	}

	/**
	 * Wraps an already parsed node; the schema field starts out null and must be set separately
	 * before getProperties is used.
	 */
	public ODataEntityType(final ParserDocument pDocument) {
		super(pDocument);
	}

	protected ODataEntityType(final int[] pVersion, final String[] pWarnings) {
		super(pVersion, pWarnings);
	}

	// --------------------------------------------------------------------------
	// IODataEntityType implementation
	// --------------------------------------------------------------------------

	@Override
	public List<IODataProperty> getGPUseInSearchPropertiesData() {
		// The prefix is the one the parsed document declared for this namespace, so the key
		// matches the attribute as written, e.g. prefix gp gives gp:use-in-search; this query
		// passes true for caseInsensitive, unlike the two visible-in queries below.
		final String key = getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer")
				+ ":use-in-search";
		return getPropertiesWithAttribute(key, Boolean.TRUE.toString(), true);
	}

	@Override
	public List<IODataProperty> getGPVisibleInDetailPropertiesData() {
		// Uses the two-argument overload, which passes false for caseInsensitive.
		final String key = getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer")
				+ ":visible-in-detail";
		return getPropertiesWithAttribute(key, Boolean.TRUE.toString());
	}

	@Override
	public List<IODataProperty> getGPVisibleInListPropertiesData() {
		final String key = getPrefix("http://www.sap.com/Protocols/SAPData/GenericPlayer")
				+ ":visible-in-list";
		return getPropertiesWithAttribute(key, Boolean.TRUE.toString());
	}

	@Override
	public List<String> getKeyPropertyNames() {
		// Reads the Name attribute of each PropertyRef under the Key child, so a compound key
		// yields one name per PropertyRef.
		return getAttributes("Key", "PropertyRef", "Name");
	}

	@Override
	public String getName() {
		return getAttribute("Name");
	}

	@Override
	public List<IODataNavigationProperty> getNavigationProperties() {
		// A new list of new wrappers is built on each call; the cast requires every child document
		// to be a ParserDocument.
		final List<IParserDocument> navigationProperties = getDocuments("NavigationProperty");
		final List<IODataNavigationProperty> returnValue = new ArrayList<IODataNavigationProperty>();

		for (final IParserDocument navigationProperty : navigationProperties) {
			returnValue.add(new ODataNavigationProperty(
					(ParserDocument) navigationProperty));
		}

		return returnValue;
	}

	@Override
	public IODataNavigationProperty getNavigationProperty(final String name) {
		IODataNavigationProperty returnValue = null;

		final List<IParserDocument> navigationProperties = getDocumentsWithAttribute(
				"Name", name, "NavigationProperty");

		if (name == null) {
			throw new IllegalArgumentException(
					"Argument 'name' must not be null.");
		}

		// If several children share the name, only the first one the lookup returns is wrapped;
		// with no match the result is null.
		if (!navigationProperties.isEmpty()) {
			returnValue = new ODataNavigationProperty(
					(ParserDocument) (navigationProperties.get(0)));
		}

		return returnValue;
	}

	@Override
	public List<IODataProperty> getProperties() {
		final List<IParserDocument> properties = getDocuments("Property");
		final List<IODataProperty> returnValue = new ArrayList<IODataProperty>();

		for (final IParserDocument property : properties) {
			final String propertyType = property.getAttribute("Type");

			// Upper-casing makes the check case-insensitive, so Edm.String counts as a primitive
			// and is wrapped directly; any other type is treated as a complex type name.
			if (propertyType.toUpperCase().startsWith("EDM")) {
				returnValue.add(new ODataProperty((ParserDocument) property));
			} else {
				// Drops everything up to the last dot, e.g. "NS.Address" gives "Address"; a type
				// with no dot stays whole because lastIndexOf returns -1.
				final String complexTypeName = propertyType
						.substring(propertyType.lastIndexOf(".") + 1);
				// The complex type is looked up by its unqualified name in the schema from
				// setSchema; e.g. type NS.Address with Street and City properties yields one
				// property holding two child properties.
				final IParserDocument complexType = this.getSchema()
						.getComplexType(complexTypeName);
				final IODataProperty odataproperty = new ODataProperty(
						(ParserDocument) property);
				final List<IParserDocument> complexTypeProperties = complexType
						.getDocuments("Property");
				for (final IParserDocument complexTypeProperty : complexTypeProperties) {
					odataproperty.putChildPropertyData(new ODataProperty(
							(ParserDocument) complexTypeProperty));
				}
				returnValue.add(odataproperty);
			}
		}

		return returnValue;
	}

	@Override
	public List<IODataProperty> getPropertiesWithAttribute(final String name,
			final String value) {
		return getPropertiesWithAttribute(name, value, false);
	}

	@Override
	public List<IODataProperty> getPropertiesWithAttribute(final String name,
			final String value, final boolean caseInsensitive) {
		// Unlike getProperties, properties found here are wrapped as they are, without expanding
		// complex types into child properties.
		final List<IParserDocument> properties = getDocumentsWithAttribute(name,
				value, caseInsensitive, "Property");
		final List<IODataProperty> returnValue = new ArrayList<IODataProperty>();

		for (final IParserDocument property : properties) {
			returnValue.add(new ODataProperty((ParserDocument) property));
		}

		return returnValue;
	}

	@Override
	public IODataProperty getProperty(final String name) {
		IODataProperty returnValue = null;

		if (name == null) {
			throw new IllegalArgumentException(
					"Argument 'propertyName' must not be null.");
		}

		final List<IODataProperty> properties = getPropertiesWithAttribute(
				"Name", name);

		// Because this goes through getPropertiesWithAttribute, a complex-typed property found
		// here has no child properties, unlike the same property returned by getProperties.
		if (!properties.isEmpty()) {
			returnValue = properties.get(0);
		}

		return returnValue;
	}

	@Override
	public List<IODataProperty> getSAPSearchablePropertiesData() {
		final String key = getPrefix("http://www.sap.com/Protocols/SAPData") + ":searchable";
		return getPropertiesWithAttribute(key, Boolean.TRUE.toString(), true);
	}

	protected IODataSchema getSchema() {
		return this.schema;
	}

	@Override
	public List<IODataProperty> getSearchablePropertiesData(
			final String searchAttributeName) {
		// The caller chooses the attribute name; only properties whose value for it is true, in
		// any casing, are returned.
		if (searchAttributeName == null) {
			throw new IllegalArgumentException(
					"Argument 'searchAttributeName' must not be null.");
		}

		return getPropertiesWithAttribute(searchAttributeName,
				Boolean.TRUE.toString(), true);
	}

	@Override
	public boolean hasStream() {
		final String prefix = prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		// equalsIgnoreCase accepts any casing of true and gives false when the attribute is absent
		// and getAttribute returns null.
		return Boolean.TRUE.toString().equalsIgnoreCase(
				getAttribute(prefix + ":HasStream"));
	}

	protected void setSchema(final IODataSchema schema) {
		this.schema = schema;
	}

}
