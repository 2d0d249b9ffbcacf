/*
 * Carries a table name, the names of a blob-id column and a state column, and a blob value, so
 * that one object says which table and columns a request blob belongs to.
 */
package com.sap.mobile.lib.persistence.dao.model;

public class RequestSchema implements IDbSchema{

	private String TableName, BlobIdColumn, StateColumn;
	private byte[] BlobCloumn;
	
	public RequestSchema() {
	}
	
	/**
	 * The blob bytes come second, before the two column-name strings; swapping blobIdColumn and
	 * stateColumn still compiles, so the order must be kept by hand.
	 */
	public RequestSchema(String tableName, byte[] blobCloumn,
			String blobIdColumn, String stateColumn) {
		super();
		TableName = tableName;
		BlobCloumn = blobCloumn;
		BlobIdColumn = blobIdColumn;
		StateColumn = stateColumn;
	}
	public byte[] getBlobCloumn() {
		return BlobCloumn;
	}
	public String getBlobIdColumn() {
		return BlobIdColumn;
	}
	public String getStateColumn() {
		return StateColumn;
	}
	public String getTableName() {
		return TableName;
	}
	public void setBlobCloumn(byte[] blobCloumn) {
		BlobCloumn = blobCloumn;
	}
	public void setBlobIdColumn(String blobIdColumn) {
		BlobIdColumn = blobIdColumn;
	}
	public void setStateColumn(String stateColumn) {
		StateColumn = stateColumn;
	}
	public void setTableName(String tableName) {
		TableName = tableName;
	}
}
