package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Parsed EntityType element: its properties, navigation properties and key.
 */
@Deprecated
public interface ISDMODataEntityType extends ISDMParserDocument {

	List<ISDMODataProperty> getProperties();

	ISDMODataProperty getProperty(String name);

	ISDMODataNavigationProperty getNavigationProperty(String name);

	/**
	 * Names only; getProperty gives the definition of each key property.
	 */
	List<String> getKeyPropertyNames();
}
