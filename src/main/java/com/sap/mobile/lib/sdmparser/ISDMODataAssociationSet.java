package com.sap.mobile.lib.sdmparser;

/**
 * Parsed AssociationSet element of the entity container.
 */
@Deprecated
public interface ISDMODataAssociationSet extends ISDMODataAssociation {
}
