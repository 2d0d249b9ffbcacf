/*
 * Association set: keeps ODataAssociation's End lookup, creates documents of type
 * "AssociationSet", and adds the underlying association's name from the Association attribute.
 */
package com.sap.mobile.lib.parser;

public class ODataAssociationSet extends ODataAssociation implements
    IODataAssociationSet {

    public ODataAssociationSet() {
        super("AssociationSet");
    }

    public ODataAssociationSet(ParserDocument document) {
        super(document);
    }

    protected ODataAssociationSet(int[] mapIds, String[] valueList) {
        super(mapIds, valueList);
    }

    @Override
    public String getAssociation() {
        return getAttribute("Association");
    }
}
