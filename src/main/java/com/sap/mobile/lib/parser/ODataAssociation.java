/*
 * Exposes an Association document and its "End" child documents through the IODataAssociation
 * interfaces, reading every value from ParserDocument attributes. getAssociationEnds rebuilds the
 * ODataAssociationEnd wrappers on each call, and getAssociationEnd searches that list by role.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

public class ODataAssociation extends ParserDocument implements
    IODataAssociation {

    /**
     * One association end; getCollectionId and getEntitySet both return the EntitySet attribute.
     */
    public static class ODataAssociationEnd extends ParserDocument
        implements
            IODataAssociationEnd {

        public ODataAssociationEnd() {
            super("End");
        }

        public ODataAssociationEnd(ParserDocument document) {
            super(document);
        }

        protected ODataAssociationEnd(int[] mapIds, String[] valueList) {
            super(mapIds, valueList);
        }

        @Override
        public String getCollectionId() {
            return getEntitySet();
        }

        @Override
        public String getEntitySet() {
            return getAttribute("EntitySet");
        }

        @Override
        public String getMultiplicity() {
            return getAttribute("Multiplicity");
        }

        @Override
        public String getRole() {
            return getAttribute("Role");
        }

        @Override
        public String getType() {
            return getAttribute("Type");
        }
    }

    public ODataAssociation() {
        super("Association");
    }

    public ODataAssociation(ParserDocument document) {
        super(document);
    }

    protected ODataAssociation(String docType) {
        super(docType);
    }

    protected ODataAssociation(int[] mapIds, String[] valueList) {
        super(mapIds, valueList);
    }

    /**
     * Returns the first end whose Role equals role exactly, with letter case counting, or null
     * when none matches; a null role is rejected before the search.
     */
    @Override
    public IODataAssociationEnd getAssociationEnd(String role) {
        if (role == null) {
            throw new IllegalArgumentException(
                "Argument 'role' must not be null.");
        }
        IODataAssociationEnd result = null;
        List<IODataAssociationEnd> ends = getAssociationEnds();
        for (IODataAssociationEnd end : ends) {
            if (role.equals(end.getRole())) {
                result = end;
                break;
            }
        }
        return result;
    }

    /**
     * Each call wraps the current End children anew in a new list, so adding to or removing from
     * the returned list leaves the document's children as they are.
     */
    @Override
    public List<IODataAssociationEnd> getAssociationEnds() {
        List<IParserDocument> myList = getDocuments("End");
        List<IODataAssociationEnd> documents = new ArrayList<IODataAssociationEnd>();
        for (IParserDocument doc : myList) {
            documents.add(new ODataAssociationEnd((ParserDocument) doc));
        }
        return documents;
    }

    @Override
    public String getName() {
        return getAttribute("Name");
    }
}
