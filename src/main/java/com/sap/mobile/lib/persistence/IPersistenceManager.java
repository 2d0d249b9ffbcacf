package com.sap.mobile.lib.persistence;

import android.content.ContentValues;

import com.sap.mobile.lib.persistence.dao.model.IDbSchema;

import java.util.List;

/**
 * IPersistenceManager is used for persisting data in the local database
 * 
 */
public interface IPersistenceManager {
	
	
	/**
	 * Method used to Create table
	 * @param schema
	 */
	public void createTable(IDbSchema schema) throws PersistenceException;
	
	
	/**
	 * Replaces the row for the schema object's key, inserting it if none exists.
	 */
	public void replace(IDbSchema schema) throws PersistenceException;	
	
	/**
	 * Method used to drop the entries of a table
	 * @param schema
	 */
		public void dropEntries(IDbSchema schema) throws PersistenceException;
	
	
	/**
	 * Method used to delete a single Entry irrespective of tables
	 * @param schemaObject 
	 */
	public void deleteEntry( IDbSchema schemaObject) throws PersistenceException;

	
	/**
	 * Method used to delete List of rows from a table
	 * @param schemaObjectlist
	 */
	public void deleteEntries(List<? extends IDbSchema> schemaObjectlist ) throws PersistenceException;
	
	/**
	 * Method is used to retrieve entries from the table 
	 * @param schemaObject
	 * @param entry
	 * @return
	 */
	public List<IDbSchema> getEntry(IDbSchema schemaObject, List<String> entry ) throws PersistenceException;
	
	
	
	/**
	 * Method is used to persist a single row in the table
	 * @param schemaObject
	 */
	public void persistEntry(IDbSchema schemaObject) throws PersistenceException;
	/**
	 * Method is used to persist the list of rows in the table
	 * @param schemaObject
	 */
	public void persistEntries(List<? extends IDbSchema> schemaObject) throws PersistenceException;
	/**
	 * Method is used to update a Single entry in table
	 * @param schemaObject
	 */
	public void updateEntry(IDbSchema schemaObject) throws PersistenceException;
	/**
	 * Method is used to update multiple Entries in table
	 * @param schemaObject
	 * @param cv
	 * @param whereClause
	 * @param whereArgs
	 */
	public void update(IDbSchema schemaObject,ContentValues cv, String whereClause, String[] whereArgs ) throws PersistenceException;
	
}
