/*
 * Row holder for the OData_Entry_Server table, where a row is identified by URL key and entry id
 * together, with the serialized entry, entity type and a text timestamp.
 */
package com.sap.mobile.lib.persistence.dao.model;

import com.sap.mobile.lib.parser.IODataEntry;

public class ODataEntryServer implements IDbSchema {

	/**
	 * Flag with no table column; it is false by default and changes only through setUpdate.
	 */
	private boolean isUpdate;
	private String UrlKey, EntryId, EntityType, Timestamp;
	private byte[] OdataEntry;
	/**
	 * Parsed entry, which the constructor does not set and which is not derived from OdataEntry
	 * here; it stays null until setEntry is called.
	 */
	private IODataEntry entry;

	public ODataEntryServer() {
	}
	/**
	 * Arguments follow the column order of the server create statement; the update flag and the
	 * parsed entry are left at their defaults.
	 */
	public ODataEntryServer(String urlKey, String entryId, byte[] odataEntry,
			String entityType, String timestamp) {
		super();
		UrlKey = urlKey;
		EntryId = entryId;
		OdataEntry = odataEntry;
		EntityType = entityType;
		Timestamp = timestamp;
	}
	public String getEntityType() {
		return EntityType;
	}
	public IODataEntry getEntry() {
		return entry;
	}
	public String getEntryId() {
		return EntryId;
	}
	public byte[] getOdataEntry() {
		return OdataEntry;
	}
	public String getTimestamp() {
		return Timestamp;
	}
	public String getUrlKey() {
		return UrlKey;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setEntityType(String entityType) {
		EntityType = entityType;
	}
	public void setEntry(IODataEntry entry) {
		this.entry = entry;
	}
	public void setEntryId(String entryId) {
		EntryId = entryId;
	}
	public void setOdataEntry(byte[] odataEntry) {
		OdataEntry = odataEntry;
	}
	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	public void setUrlKey(String urlKey) {
		UrlKey = urlKey;
	}
}
