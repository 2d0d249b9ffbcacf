/*
 * Describes a parsed complex type by its name and list of properties, with the element and
 * attribute names used.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataComplexType extends IParserDocument {

    static final String ELEMENT_COMPLEXTYPE = "ComplexType";
    static final String ATTRIBUTE_NAME = "Name";
    static final String ELEMENT_PROPERTY = "Property";

    String getName();

    List<IODataProperty> getProperties();

}
