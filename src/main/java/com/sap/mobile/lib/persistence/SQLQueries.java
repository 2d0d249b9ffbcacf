/*
 * Holds the database, table and column names used by the local store, together with the CREATE
 * TABLE statements built from them, and hands those statements out as one list through
 * getDDLQueries. Each statement is concatenated from the name constants when the class loads, so
 * renaming a constant changes the generated SQL and the column names that the DAO models must
 * match.
 */
package com.sap.mobile.lib.persistence;

import java.util.ArrayList;
import java.util.List;

public class SQLQueries {
	
	
	public static final String PRIMARY_KEY = "ID";
	
	/**
	 * File name of the SQLCipher database; EncryptionKeyManager resolves its path by this name and
	 * deletes it by this name when the key is reset.
	 */
	public static final String DATABASE_NAME = "odata_offline.db";
	public static final String KEY = "KEY";
	public static final String ROUTE_MANAGER = "ROUTE_MANAGER";
	

	public static final String Table_Route_Manager = "Route_Manager";
	
	/**
	 * One row per KEY value, which is the text primary key, holding one non-null BLOB; the blob
	 * column name is the same string as BLOB_COLUMN_ROUTE_MANAGER.
	 */
	public static final String DATABASE_CREATE_Route_Manager = "create table "
			+ Table_Route_Manager
			+ " (" + KEY + " text not null PRIMARY KEY,"
			+ ROUTE_MANAGER + " BLOB NOT NULL );";
	
	
	public static final String BLOB_ID_COLUMN = "BLOB_ID";
	public static final String BLOB_COLUMN = "REQUEST_BLOB";
	
	public static final String BLOB_COLUMN_ROUTE_MANAGER = "ROUTE_MANAGER";
	
	public static final String Table_OData_Entry_Server = "OData_Entry_Server";
	public static final String Table_OData_Entry_Local = "OData_Entry_Local";
	
	public static final String URL_KEY = "URL_KEY";
	
	public static final String ENTRY_ID = "ENTRY_ID";
	public static final String ODATA_ENTRY = "ODATA_ENTRY";
	public static final String STATE = "STATE";
	public static final String ENTITY_TYPE = "ENTITY_TYPE";
	public static final String TIMESTAMP = "TIMESTAMP";


	
	/**
	 * Composite primary key (URL_KEY, ENTRY_ID): the same entry id may appear once under each URL
	 * key. Only the blob, entity type and timestamp columns are declared not null.
	 */
	public static final String DATABASE_CREATE_OData_Entry_Server = "create table "
			+ Table_OData_Entry_Server
			+ " (" + URL_KEY + " text, "+ ENTRY_ID
			+ " text,"+ ODATA_ENTRY
			+ " blob not null,"+ ENTITY_TYPE
			+ " text not null, "+TIMESTAMP
			+ " text not null, primary key("+URL_KEY+", "+ ENTRY_ID+"));";
	
	
	/**
	 * Unlike the server table, rows are keyed by ENTRY_ID alone and carry a STATE column instead
	 * of a URL key.
	 */
	public static final String DATABASE_CREATE_OData_Entry_Local = "create table "
			+ Table_OData_Entry_Local
			+ " (" + ENTRY_ID
			+ " text primary key, "+ ODATA_ENTRY
			+ " blob not null,"+ STATE
			+ " text not null,"+ ENTITY_TYPE
			+ " text not null, "+TIMESTAMP
			+ " text not null);";
	

	
	public static final String Table_Delta_Link_Schema = "Delta_Link_Schema";
	public static final String DELTA_LINK = "DELTA_LINK";
	
	
	
	public static final String DATABASE_CREATE_Delta_Link_Schema = "create table "
			+ Table_Delta_Link_Schema
			+ " (" + URL_KEY
			+ " text primary key,"+ DELTA_LINK
			+ " text not null);";
	

	public static final String Table_Meta_Document_Schema = "Meta_Document_Schema";
	public static final String DOCUMENT = "DOCUMENT";
	public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
	
	
	/**
	 * The composite key (URL_KEY, DOCUMENT_TYPE) lets one URL hold one document per document type.
	 */
	public static final String DATABASE_CREATE_Meta_Document_Schema = "create table "
			+ Table_Meta_Document_Schema
			+ " (" + URL_KEY
			+ " text,"+ DOCUMENT
			+ " blob not null,"+ DOCUMENT_TYPE
			+ " text not null, primary key("+URL_KEY+", "+DOCUMENT_TYPE+"));";
		
	
	
	
	
	/**
	 * Shared static list, filled on the first call to getDDLQueries and returned itself rather
	 * than as a copy, so a caller that changes it changes it for every later caller.
	 */
	private static List<String> ddlQueries = new ArrayList<String>();
	
	/**
	 * Returns the five statements in this order: Route_Manager, server entries, local entries,
	 * delta links, meta documents. The isEmpty guard stops repeated calls from adding them again.
	 */
	public static List<String> getDDLQueries(){
		if(ddlQueries.isEmpty()){
			ddlQueries.add(SQLQueries.DATABASE_CREATE_Route_Manager);
			ddlQueries.add(SQLQueries.DATABASE_CREATE_OData_Entry_Server);
			ddlQueries.add(SQLQueries.DATABASE_CREATE_OData_Entry_Local);
			ddlQueries.add(SQLQueries.DATABASE_CREATE_Delta_Link_Schema);
			ddlQueries.add(SQLQueries.DATABASE_CREATE_Meta_Document_Schema);
		}
		return ddlQueries;
	}
}
