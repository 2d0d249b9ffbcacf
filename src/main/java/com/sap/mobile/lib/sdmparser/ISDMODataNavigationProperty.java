/*
 * Names the relationship a navigation property follows and its target role.
 */
package com.sap.mobile.lib.sdmparser;

/**
 * Parsed NavigationProperty element.
 */
@Deprecated
public interface ISDMODataNavigationProperty extends ISDMParserDocument {

	String getRelationship();

	String getToRole();
}
