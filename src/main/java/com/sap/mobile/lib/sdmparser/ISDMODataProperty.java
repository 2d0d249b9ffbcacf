package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Parsed property of an entity type or entry, with its metadata and, for a complex property, its child properties.
 */
@Deprecated
public interface ISDMODataProperty extends ISDMParserDocument {

	String getName();

	String getType();

	void setValue(String value);

	boolean isComplex();

	int getListDisplayOrder();

	int getDetailDisplayOrder();

	/**
	 * Adds a child to a complex property. getChildPropertyData finds it again by name.
	 */
	void putChildPropertyData(ISDMODataProperty property);

	List<ISDMODataProperty> getChildPropertiesData();

	ISDMODataProperty getChildPropertyData(String name);
}
