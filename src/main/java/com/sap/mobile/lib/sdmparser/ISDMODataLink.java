/*
 * Gives a link's rel, href and title; its target collection is set afterwards.
 */
package com.sap.mobile.lib.sdmparser;

/**
 * Parsed Atom link.
 */
@Deprecated
public interface ISDMODataLink extends ISDMParserDocument {

	String getRel();

	String getHref();

	String getTitle();

	void setTargetCollectionId(String collectionId);
}
