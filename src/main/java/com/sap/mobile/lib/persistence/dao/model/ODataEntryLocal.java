/*
 * Row holder for the OData_Entry_Local table, keyed by entry id, holding the serialized entry
 * bytes, a state string, the entity type and a timestamp stored as text.
 */
package com.sap.mobile.lib.persistence.dao.model;

import com.sap.mobile.lib.parser.IODataEntry;

public class ODataEntryLocal implements IDbSchema {

	private String EntryId, State, EntityType, Timestamp;
	private byte[] OdataEntry;
	/**
	 * Parsed form of the entry, kept beside the bytes. The constructor does not set it and nothing
	 * here keeps it in step with OdataEntry, so callers must set both.
	 */
	private IODataEntry entry;
	
	public ODataEntryLocal() {
	}
	
	/**
	 * The byte array is stored as passed rather than copied, so later changes to the caller's
	 * array show through getOdataEntry.
	 */
	public ODataEntryLocal(String entryId, byte[] odataEntry, String state,
			String entityType, String timestamp) {
		super();
		EntryId = entryId;
		OdataEntry = odataEntry;
		State = state;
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
	public String getState() {
		return State;
	}
	public String getTimestamp() {
		return Timestamp;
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
	public void setState(String state) {
		State = state;
	}
	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}
}
