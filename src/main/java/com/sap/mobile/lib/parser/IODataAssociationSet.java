/*
 * Extends IODataAssociation with an AssociationSet element name and association string.
 */
package com.sap.mobile.lib.parser;

public interface IODataAssociationSet extends IODataAssociation {

    static final String ELEMENT_ASSOCIATIONSET = "AssociationSet";

    String getAssociation();
}
