/*
 * Describes a parsed entity type: its name, its properties and navigation properties as lists or
 * by name, its key property names, whether it has a stream, and several filtered property lists.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataEntityType extends IParserDocument {

    static final String ELEMENT_ENTITYTYPE = "EntityType";
    static final String ATTRIBUTE_NAME = "Name";
    static final String ATTRIBUTE_HASSTREAM = "HasStream";
    static final String ELEMENT_KEY = "Key";
    static final String ELEMENT_PROPERTYREF = "PropertyRef";
    static final String ELEMENT_PROPERTY = "Property";

    String getName();

    List<IODataProperty> getProperties();

    List<IODataNavigationProperty> getNavigationProperties();

    IODataProperty getProperty(String name);

    IODataNavigationProperty getNavigationProperty(String name);

    List<IODataProperty> getGPVisibleInDetailPropertiesData();

    List<IODataProperty> getGPVisibleInListPropertiesData();

    List<IODataProperty> getGPUseInSearchPropertiesData();

    List<IODataProperty> getSAPSearchablePropertiesData();

    /**
     * The second overload adds an inDocumentOnly flag to this attribute and namespace filter.
     */
    List<IODataProperty> getPropertiesWithAttribute(String attributeName, String namespaceUri);

    List<IODataProperty> getPropertiesWithAttribute(String attributeName, String namespaceUri, boolean inDocumentOnly);

    List<String> getKeyPropertyNames();

    boolean hasStream();

    /**
     * Unlike the fixed SAP and GP lists above, this filter takes its namespace as an argument.
     */
    List<IODataProperty> getSearchablePropertiesData(String namespaceUri);
}
