/*
 * Exposes a complex type's name and the list of its properties.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Parsed ComplexType element.
 */
@Deprecated
public interface ISDMODataComplexType extends ISDMParserDocument {

	String getName();

	List<ISDMODataProperty> getProperties();
}
