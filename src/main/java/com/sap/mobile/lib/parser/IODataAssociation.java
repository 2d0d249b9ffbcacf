/*
 * Describes a parsed association: its name, its ends as a list or by role, and the element and
 * attribute names it is read from. Each end reports its type, multiplicity, role, entity set and
 * collection id.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataAssociation extends IParserDocument {

    /**
     * The element constant and the attribute constant share the text "Association".
     */
    static final String ELEMENT_ASSOCIATION = "Association";
    static final String ATTRIBUTE_ASSOCIATION = "Association";
    static final String ELEMENT_ASSOCIATIONEND = "End";
    static final String ATTRIBUTE_NAME = "Name";

    List<IODataAssociationEnd> getAssociationEnds();

    IODataAssociationEnd getAssociationEnd(String role);

    String getName();

    interface IODataAssociationEnd {
        static final String ATTRIBUTE_TYPE = "Type";
        static final String ATTRIBUTE_MULTIPLICITY = "Multiplicity";
        static final String ATTRIBUTE_ROLE = "Role";
        static final String ATTRIBUTE_ENTITYSET = "EntitySet";

        String getCollectionId();

        String getType();

        String getMultiplicity();

        String getEntitySet();

        String getRole();
    }
}
