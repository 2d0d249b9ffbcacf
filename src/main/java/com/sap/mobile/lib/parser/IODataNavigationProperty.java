package com.sap.mobile.lib.parser;

/**
 * Class that represents an OData navigation property.
 *
 */
public interface IODataNavigationProperty extends IParserDocument {

    /**
     * Names used to read a NavigationProperty element; the attribute names are case sensitive and
     * start with an upper-case letter, unlike the Atom link attributes.
     */
    final static String ELEMENT_NAVIGATIONPROPERTY = "NavigationProperty";
    final static String ATTRIBUTE_NAME = "Name";
    final static String ATTRIBUTE_RELATIONSHIP = "Relationship";
    /**
     * ToRole and FromRole name the two ends of the association given by Relationship.
     */
    final static String ATTRIBUTE_TOROLE = "ToRole";
    final static String ATTRIBUTE_FROMROLE = "FromRole";

    /**
     * Return the name of the navigation property.
     *
     * @return name of the navigation property
     */
    public String getName();

    /**
     * Return the relationship of the navigation property which seems to be
     * actually a combination of the namespace and association name.
     *
     * @return relationship
     */
    public String getRelationship();

    /**
     * Return the from role of the navigation property.
     *
     * @return from role
     */
    public String getFromRole();

    /**
     * Return the to role of the navigation property.
     *
     * @return to role
     */
    public String getToRole();
}
