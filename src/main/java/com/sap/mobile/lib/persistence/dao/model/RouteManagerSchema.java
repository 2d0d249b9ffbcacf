/*
 * Holds one byte array for the Route_Manager table's blob column; it carries no key field.
 */
package com.sap.mobile.lib.persistence.dao.model;

public class RouteManagerSchema implements IDbSchema {

	private byte[] BlobCloumn;
	
	public RouteManagerSchema() {
	}
	public byte[] getBlobCloumn() {
		return BlobCloumn;
	}
	public void setBlobCloumn(byte[] blobCloumn) {
		BlobCloumn = blobCloumn;
	}
}
