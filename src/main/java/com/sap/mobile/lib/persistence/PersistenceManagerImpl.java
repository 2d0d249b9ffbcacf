/*
 * Stores OData entries, delta links, metadata documents, queued request blobs and one
 * route-manager blob in an encrypted SQLite database, through a helper shared by all instances.
 * Each operation checks that EncryptionKeyManager holds a key and opens the database with that
 * key. It then picks a table from the concrete IDbSchema subtype and, for keyed work, builds a
 * WHERE clause with queryBuilder. SQL errors and zero-row results become PersistenceException. The
 * batch methods start a transaction and then repeat the single-item work inside it, and the db
 * field is overwritten by whichever operation ran last.
 */
package com.sap.mobile.lib.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobile.lib.persistence.dao.model.DeltaLinkSchema;
import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.MetaDocumentSchema;
import com.sap.mobile.lib.persistence.dao.model.ODataEntryLocal;
import com.sap.mobile.lib.persistence.dao.model.ODataEntryServer;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class PersistenceManagerImpl implements IPersistenceManager {
	private static final String TAG = "Persistence";
	private static String vaultKey = "<VAULT_KEY>";
	/**
	 * Handle from the most recent open. The batch methods begin a transaction on it, and the
	 * per-item code asks the helper again. The transaction covers those items only because
	 * SQLiteOpenHelper hands back the same open database.
	 */
	private SQLiteDatabase db;
	/**
	 * Static, so the first constructor creates the helper and every later instance reuses it,
	 * ignoring its own Context for the helper.
	 */
	private static DatabaseHelper dbHelper;
	private ILogger logger;

	public PersistenceManagerImpl(Context ctx, ILogger logger) {
		// The SQLCipher native libraries must be loaded before any database is opened, so this
		// runs in every constructor, even when the helper already exists.
		SQLiteDatabase.loadLibs(ctx);
		this.logger = logger;
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(ctx);
		}
	}

	/**
	 * Builds "key='value'" conditions joined by AND, skipping any pair whose value is null. For
	 * example, URL_KEY with a'b and ENTRY_ID with null gives URL_KEY='a''b'. Both values null give
	 * an empty string. Keys are inserted as given; only values are quoted.
	 */
	private String queryBuilder(String key1, String value1, String key2,
			String value2) {
		StringBuilder query;
		boolean isValue1present = false;
		query = new StringBuilder();

		if (value1 != null) {
			isValue1present = true;
			query.append(key1 + "='" + value1.replaceAll("'", "''") + "'");
		}

		if (value2 != null) {
			if (isValue1present) {
				// The separator is added only when both conditions are present, so a single
				// condition never starts or ends with AND.
				query.append(" AND ");
			}
			query.append(key2 + "='" + value2.replaceAll("'", "''") + "'");
		}
		return query.toString();
	}

	/**
	 * Because the helper is static, this closes the database for all instances. The helper stays
	 * non-null, so a later call reopens it through getWritableDatabase.
	 */
	public void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	@Override
	public void createTable(IDbSchema dbSchema) throws PersistenceException {
		if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			// IF NOT EXISTS makes repeated calls harmless. BLOB_ID UNIQUE works with the
			// CONFLICT_REPLACE insert in persistEntry, so storing the same blob id twice replaces
			// the earlier row.
			String DP_TABLE_CREATE =

			"CREATE TABLE IF NOT EXISTS " + schema.getTableName()
					+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ "REQUEST_BLOB BLOB NOT NULL, " + "BLOB_ID TEXT NOT NULL UNIQUE, "
					+ "STATE TEXT NOT NULL " + ");";

			try {
				if (EncryptionKeyManager.encryptionKey == null) {
					throw new PersistenceException(
							"Encryption key is null, set the"
									+ " Encryption Key with the "
									+ " API EncryptionkeyManager.setEncryptionKey ");
				}
				db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
				logger.d(TAG, "Creating table : " + schema.getTableName());
				db.rawExecSQL(DP_TABLE_CREATE);
			} catch (SQLException e) {
				logger.d(TAG, "Error while Creating Table " + Arrays.toString(e.getStackTrace()));
				throw new PersistenceException(e.getMessage());
			}

		}

	}

	@Override
	public void deleteEntries(List<? extends IDbSchema> listdbSchema) throws PersistenceException {
		String tableName = null;
		String whereClause = null;
		// The writable database is opened before the transaction starts, and each loop pass
		// reopens it before it deletes anything.
		if (EncryptionKeyManager.encryptionKey == null) {
			throw new PersistenceException(
					"Encryption key is null, set the "
							+ "encryption Key with the "
							+ " API EncryptionkeyManager.setEncryptionKey ");
		}
		db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
		db.beginTransaction();
		try {
			for (IDbSchema dbSchema : listdbSchema) {

				if (dbSchema instanceof ODataEntryServer) {
					ODataEntryServer schema = (ODataEntryServer) dbSchema;
					whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
							"ENTRY_ID", schema.getEntryId());
					// Server entries are keyed by URL and entry id together; local entries below
					// are keyed by entry id alone.
					tableName = "OData_Entry_Server";

				} else if (dbSchema instanceof ODataEntryLocal) {
					ODataEntryLocal schema = (ODataEntryLocal) dbSchema;
					whereClause = queryBuilder("ENTRY_ID", schema.getEntryId(),
							null, null);
					tableName = "OData_Entry_Local";

				} else if (dbSchema instanceof DeltaLinkSchema) {
					DeltaLinkSchema schema = (DeltaLinkSchema) dbSchema;
					whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
							null, null);
					tableName = "Delta_Link_Schema";

				} else if (dbSchema instanceof MetaDocumentSchema) {
					MetaDocumentSchema schema = (MetaDocumentSchema) dbSchema;
					// The integer document type is compared as a quoted literal, e.g. type 2 gives
					// URL_KEY='k' AND DOCUMENT_TYPE='2'.
					whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
							"DOCUMENT_TYPE",
							Integer.toString(schema.getDocumentType()));
					tableName = "Meta_Document_Schema";

				} else if (dbSchema instanceof RequestSchema) {
					RequestSchema schema = (RequestSchema) dbSchema;
					whereClause = queryBuilder("BLOB_ID",
							schema.getBlobIdColumn(), null, null);
					tableName = schema.getTableName();
				}
				logger.d(TAG, "Deleting from Table : " + tableName);

				try {
					if (EncryptionKeyManager.encryptionKey == null) {
						throw new PersistenceException(
								"Encryption key is null, set the "
										+ "encryption Key with the "
										+ " API EncryptionkeyManager.setEncryptionKey ");
					}
					db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
					int rowsAffected = db.delete(tableName, whereClause, null);
					logger.d(TAG, rowsAffected + "  Rows deleted");

					// A delete that removes nothing counts as failure, so a batch naming a missing
					// entry rolls back as a whole.
					if (rowsAffected <= 0) {
						throw new PersistenceException("Delete entry Failed");
					}

				} catch (SQLException e) {
					logger.d(TAG, "Error while Deleting Entry" + Arrays.toString(e.getStackTrace()));
					throw new PersistenceException(e.getMessage());
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new PersistenceException(e.getLocalizedMessage());
		} finally {
			// Runs on every path; it commits only when the transaction was marked successful,
			// otherwise it rolls back.
			db.endTransaction();
		}

	}

	@Override
	public void deleteEntry(IDbSchema dbSchema) throws PersistenceException {
		String tableName = null;
		String whereClause = null;
		if (dbSchema instanceof ODataEntryServer) {
			ODataEntryServer schema = (ODataEntryServer) dbSchema;
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
					"ENTRY_ID", schema.getEntryId());
			tableName = "OData_Entry_Server";

		} else if (dbSchema instanceof ODataEntryLocal) {
			ODataEntryLocal schema = (ODataEntryLocal) dbSchema;
			whereClause = queryBuilder("ENTRY_ID", schema.getEntryId(), null,
					null);
			tableName = "OData_Entry_Local";

		} else if (dbSchema instanceof DeltaLinkSchema) {
			DeltaLinkSchema schema = (DeltaLinkSchema) dbSchema;
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(), null,
					null);
			tableName = "Delta_Link_Schema";

		} else if (dbSchema instanceof MetaDocumentSchema) {
			MetaDocumentSchema schema = (MetaDocumentSchema) dbSchema;
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
					"DOCUMENT_TYPE",
					Integer.toString(schema.getDocumentType()));
			tableName = "Meta_Document_Schema";

		} else if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			whereClause = queryBuilder("BLOB_ID", schema.getBlobIdColumn(),
					null, null);
			tableName = schema.getTableName();
		}
		logger.d(TAG, "Deleting from Table : " + tableName);

		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException("Encryption key is null, set the "
						+ "encryption Key with the "
						+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
			int rowsAffected = db.delete(tableName, whereClause, null);
			logger.d(TAG, rowsAffected + "  Rows deleted");

			if (rowsAffected <= 0) {
				throw new PersistenceException("Delete entry Failed");
			}

		} catch (SQLException e) {
			logger.d(TAG, "Error while Deleting Entry" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		}
	}

	@Override
	public void dropEntries(IDbSchema dbSchema) throws PersistenceException {

		String tableName = null;
		if (dbSchema instanceof ODataEntryServer) {
			tableName = "OData_Entry_Server";

		} else if (dbSchema instanceof ODataEntryLocal) {
			tableName = "OData_Entry_Local";

		} else if (dbSchema instanceof DeltaLinkSchema) {
			tableName = "Delta_Link_Schema";

		} else if (dbSchema instanceof MetaDocumentSchema) {
			tableName = "Meta_Document_Schema";

		} else if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			tableName = schema.getTableName();
		}

		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException("Encryption key is null, Set "
						+ "the Encryption Key with the "
						+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
			logger.d(TAG, "Clearing table : " + tableName);
			int rowsAffected = db.delete(tableName, null, null);
			logger.d(TAG, rowsAffected + " Rows deleted ");

			// An already empty table also lands here, so clearing it reports failure through the
			// catch below.
			if (rowsAffected <= 0) {
				throw new SQLException("Drop entries from table failed");
			}

		} catch (SQLException e) {
			logger.d(TAG, "Error while dropping Entries" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		}
	}

	@Override
	public List<IDbSchema> getEntry(IDbSchema dbSchema, List<String> columns) throws PersistenceException {
		String tableName = null;
		String whereClause = null;
		Cursor cursor = null;
		List<IDbSchema> dbSchemaList = null;

		if (dbSchema instanceof ODataEntryServer) {
			ODataEntryServer schema = (ODataEntryServer) dbSchema;
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
					"ENTRY_ID", schema.getEntryId());
			tableName = "OData_Entry_Server";

		} else if (dbSchema instanceof ODataEntryLocal) {
			ODataEntryLocal schema = (ODataEntryLocal) dbSchema;
			// Unlike delete and update, a local lookup also filters on ENTITY_TYPE. A null entity
			// type drops that condition.
			whereClause = queryBuilder("ENTRY_ID", schema.getEntryId(),
					"ENTITY_TYPE", schema.getEntityType());
			tableName = "OData_Entry_Local";

		} else if (dbSchema instanceof DeltaLinkSchema) {
			DeltaLinkSchema schema = (DeltaLinkSchema) dbSchema;
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(), null,
					null);
			tableName = "Delta_Link_Schema";

		} else if (dbSchema instanceof MetaDocumentSchema) {
			MetaDocumentSchema schema = (MetaDocumentSchema) dbSchema;
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
					"DOCUMENT_TYPE",
					Integer.toString(schema.getDocumentType()));
			tableName = "Meta_Document_Schema";

		} else if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			whereClause = queryBuilder("STATE", schema.getStateColumn(), null,
					null);
			// The ORDER BY is attached to the WHERE text, e.g. STATE='x' ORDER BY ID ASC. Since ID
			// autoincrements, requests come back in insertion order.
			whereClause = whereClause + " " + "ORDER BY ID ASC";
			tableName = schema.getTableName();
		} else if (dbSchema instanceof RouteManagerSchema) {
			RouteManagerSchema schema = (RouteManagerSchema) dbSchema;
			// The same fixed KEY value that replace writes, so this finds the row that replace
			// stored.
			whereClause = queryBuilder("KEY", "ROUTE_MANAGER", null, null);
			tableName = "Route_Manager";
		} else {
			return null;
		}

		// A list such as URL_KEY, DELTA_LINK becomes "URL_KEY,DELTA_LINK," before the trailing
		// comma goes. A non-null list must hold at least one name, because with no comma
		// lastIndexOf returns -1.
		StringBuilder colBuilder = new StringBuilder();
		if (columns == null) {
			colBuilder.append("*");
		} else {
			for (String column : columns) {
				colBuilder.append(column + ",");
			}
			// Get rid of last comma
			colBuilder.deleteCharAt(colBuilder.lastIndexOf(","));
		}
		String query = "SELECT " + colBuilder + " FROM " + tableName
				+ " Where " + whereClause;
		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException("Encryption key is null, set "
						+ "the encryption Key with the "
						+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getReadableDatabase(EncryptionKeyManager.encryptionKey);
			cursor = db.rawQuery(query, null);

			// When there are no rows, dbSchemaList stays null and is returned as is.
			if (cursor != null && cursor.moveToFirst()) {

				dbSchemaList = new ArrayList<IDbSchema>();

				// Dispatches on table name rather than type. The final else therefore catches
				// RequestSchema tables, whose names are not fixed.
				if (tableName.equalsIgnoreCase("OData_Entry_Server")) {
					do {
						ODataEntryServer oDataEntryServer = new ODataEntryServer(
								cursor.getString(0), cursor.getString(1),
								cursor.getBlob(2), cursor.getString(3),
								cursor.getString(4));
						dbSchemaList.add(oDataEntryServer);

					} while (cursor.moveToNext());

				} else if (tableName.equalsIgnoreCase("OData_Entry_Local")) {
					do {
						ODataEntryLocal oDataEntryLocal = new ODataEntryLocal(
								cursor.getString(0), cursor.getBlob(1),
								cursor.getString(2), cursor.getString(3),
								cursor.getString(4));
						dbSchemaList.add(oDataEntryLocal);

					} while (cursor.moveToNext());

				} else if (tableName.equalsIgnoreCase("Delta_Link_Schema")) {
					do {
						DeltaLinkSchema deltaLinkSchema = new DeltaLinkSchema(
								cursor.getString(0), cursor.getString(1));
						dbSchemaList.add(deltaLinkSchema);

					} while (cursor.moveToNext());

				} else if (tableName.equalsIgnoreCase("Meta_Document_Schema")) {
					do {
						MetaDocumentSchema metaDocumentSchema = new MetaDocumentSchema(
								cursor.getString(0), cursor.getBlob(1),
								Integer.parseInt(cursor.getString(2)));
						dbSchemaList.add(metaDocumentSchema);

					} while (cursor.moveToNext());
				} else if (tableName.equalsIgnoreCase("Route_Manager")) {
					// Only the first row is read. Column 1 holds the blob, and column 0 is the
					// fixed key.
					RouteManagerSchema schema = new RouteManagerSchema();
					schema.setBlobCloumn(cursor.getBlob(1));
					dbSchemaList.add(schema);

				} else {
					do {
						// The ID column 0 is not read: the first argument is null, and columns 1
						// to 3 supply the blob, blob id and state.
						RequestSchema requestSchema = new RequestSchema(null,
								cursor.getBlob(1), cursor.getString(2),
								cursor.getString(3));
						dbSchemaList.add(requestSchema);

					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			logger.d(TAG, "Error while Reading Entry" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		} catch (Exception e) {
			logger.d(TAG, "Error while Reading Entry" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dbSchemaList;
	}

	/**
	 * Lists tables from sqlite_master whose names start with http, each wrapped in square
	 * brackets, e.g. httpFoo becomes [httpFoo]. Brackets are SQLite identifier quoting, so each
	 * result can be used directly as a table name in SQL. Other tables are left out, and with none
	 * found the list is empty.
	 */
	public ArrayList<String> getTableNames() throws PersistenceException {
		ArrayList<String> items = new ArrayList<String>();
		String query = "SELECT name FROM sqlite_master WHERE type='table'";
		Cursor cursor = null;
		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException("Encryption key is null, set the"
						+ " Encryption Key with the "
						+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getReadableDatabase(EncryptionKeyManager.encryptionKey);
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String curTableName = cursor.getString(cursor
							.getColumnIndex("name"));
					if (curTableName.startsWith("http")) {
						items.add("[" + curTableName + "]");
					}
				} while (cursor.moveToNext());
			}
			logger.d(TAG, "tables" + items);

		} catch (SQLException e) {
			logger.d(TAG, "Error while fetching Table names" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Counts request rows with the schema's BLOB_ID and returns true when there is at least one.
	 * Any other schema type returns false without touching the database.
	 */
	public boolean isRequestInserted(IDbSchema dbSchema) throws PersistenceException {
		boolean isRequestInserted = false;
		String tableName = null;
		Cursor cursor = null;
		if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			tableName = schema.getTableName();
			try {
				if (EncryptionKeyManager.encryptionKey == null) {
					throw new PersistenceException("Encryption key is null, "
							+ "set the Encryption Key with the "
							+ " API EncryptionkeyManager.setEncryptionKey ");
				}
				db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
				// Quotes in the blob id are doubled so the literal stays intact
				String selectQuery = "SELECT  count(*) FROM " + tableName
						+ " WHERE BLOB_ID='"
						+ String.valueOf(schema.getBlobIdColumn()).replaceAll("'", "''") + "'";
				logger.d(TAG, "isRequestInserted " + selectQuery);
				cursor = db.rawQuery(selectQuery, null);

				// Stays -1 when the cursor yields no row, which reads as not inserted.
				int count = -1;
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				logger.d(TAG, "isRequestInserted():" + (count > 0));
				return count > 0;
			} catch (SQLException e) {
				logger.d(TAG, "Error while checking isRequestInserted" + Arrays
						.toString(e.getStackTrace()));
				throw new PersistenceException(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return isRequestInserted;
	}

	@Override
	public void persistEntries(List<? extends IDbSchema> listdbSchema) throws PersistenceException {
		if (EncryptionKeyManager.encryptionKey == null) {
			throw new PersistenceException(
					"Encryption key is null, set the "
							+ "Encryption Key with the "
							+ " API EncryptionkeyManager.setEncryptionKey ");
		}
		db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
		try {
			// As in deleteEntries, the database is opened before the transaction. persistEntry
			// then reopens the database for each item.
			db.beginTransaction();
			for (IDbSchema dbSchema : listdbSchema) {
				persistEntry(dbSchema);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new PersistenceException(e.getLocalizedMessage(), e);
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void persistEntry(IDbSchema dbSchema) throws PersistenceException {
		String tableName = null;

		ContentValues valuesToInsert = new ContentValues();
		if (dbSchema instanceof ODataEntryServer) {
			ODataEntryServer schema = (ODataEntryServer) dbSchema;
			valuesToInsert.put("URL_KEY", schema.getUrlKey());
			valuesToInsert.put("ENTRY_ID", schema.getEntryId());
			valuesToInsert.put("ODATA_ENTRY", schema.getOdataEntry());
			valuesToInsert.put("ENTITY_TYPE", schema.getEntityType());
			valuesToInsert.put("TIMESTAMP", schema.getTimestamp());
			tableName = "OData_Entry_Server";
		} else if (dbSchema instanceof ODataEntryLocal) {
			ODataEntryLocal schema = (ODataEntryLocal) dbSchema;
			valuesToInsert.put("ENTRY_ID", schema.getEntryId());
			valuesToInsert.put("ODATA_ENTRY", schema.getOdataEntry());
			valuesToInsert.put("STATE", schema.getState());
			valuesToInsert.put("ENTITY_TYPE", schema.getEntityType());
			valuesToInsert.put("TIMESTAMP", schema.getTimestamp());
			tableName = "OData_Entry_Local";
		} else if (dbSchema instanceof DeltaLinkSchema) {
			DeltaLinkSchema schema = (DeltaLinkSchema) dbSchema;
			valuesToInsert.put("URL_KEY", schema.getUrlKey());
			valuesToInsert.put("DELTA_LINK", schema.getDeltaLink());
			tableName = "Delta_Link_Schema";
		} else if (dbSchema instanceof MetaDocumentSchema) {
			MetaDocumentSchema schema = (MetaDocumentSchema) dbSchema;
			valuesToInsert.put("URL_KEY", schema.getUrlKey());
			valuesToInsert.put("DOCUMENT", schema.getDocument());
			// DOCUMENT_TYPE is stored here as an integer value, while the lookups compare it as a
			// quoted string.
			valuesToInsert.put("DOCUMENT_TYPE", schema.getDocumentType());
			tableName = "Meta_Document_Schema";
		} else if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			valuesToInsert.put("REQUEST_BLOB", schema.getBlobCloumn());
			valuesToInsert.put("BLOB_ID", schema.getBlobIdColumn());
			valuesToInsert.put("STATE", schema.getStateColumn());
			tableName = schema.getTableName();
		}
		logger.d(TAG, "Inserting into Table : " + tableName);
		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException(
						"Encryption key is null, set the "
								+ "Encryption Key with the "
								+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
			long insertedId = db.insertWithOnConflict(tableName, null,
					valuesToInsert, SQLiteDatabase.CONFLICT_REPLACE);

			logger.d(TAG, " Inserted row Id: " + insertedId);
			// A return of -1 from the insert means no row was written.
			if (insertedId == -1) {
				throw new PersistenceException("Persist Entry Failed");
			}
		}
		catch (SQLException e) {
			logger.d(TAG, "Error while Persisting Entry: ", e);
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	@Override
	public void replace(IDbSchema dbSchema) throws PersistenceException {
		String tableName = null;

		ContentValues valuesToUpdate = new ContentValues();
		if (dbSchema instanceof RouteManagerSchema) {
			RouteManagerSchema schema = (RouteManagerSchema) dbSchema;
			valuesToUpdate.put("KEY", "ROUTE_MANAGER");
			valuesToUpdate.put("ROUTE_MANAGER", schema.getBlobCloumn());
			tableName = "Route_Manager";
		}

		logger.d(TAG, "replacing Table entry : " + tableName);

		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException(
						"Encryption key is null, set the encryption "
								+ "Key with the "
								+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
			// The return value is a row id, not a count. The check below treats -1 as failure.
			long rowsAffected = db.replace(tableName, null, valuesToUpdate);
			logger.d(TAG, rowsAffected + " Rows updated");
			if (rowsAffected == -1) {
				throw new SQLException("Update Entry Failed");
			}

		} catch (SQLException e) {
			logger.d(TAG, "Error while updating Entry" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		}

	}

	@Override
	public void update(IDbSchema dbSchema, ContentValues valuesToUpdate,
			String whereClause, String args[]) throws PersistenceException {
		String tableName = null;

		if (dbSchema instanceof RequestSchema) {
			RequestSchema schema = (RequestSchema) dbSchema;
			tableName = schema.getTableName();
		}
		logger.d(TAG, "Updating Table : " + tableName);

		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException(
						"Encryption key is null, set the encryption "
								+ "Key with the "
								+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
			long rowsAffected = db.update(tableName, valuesToUpdate,
					whereClause, args);
			logger.d(TAG, rowsAffected + " Rows updated");
			// Zero matched rows is raised as SQLException so the catch converts it like any other
			// SQL failure.
			if (rowsAffected == 0) {
				throw new SQLException("Update Entry Failed");
			}

		} catch (SQLException e) {
			logger.d(TAG, "Error while updating Entry" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		}

	}

	@Override
	public void updateEntry(IDbSchema dbSchema) throws PersistenceException {
		String tableName = null;
		String whereClause = null;
		ContentValues valuesToUpdate = new ContentValues();
		if (dbSchema instanceof ODataEntryServer) {
			ODataEntryServer schema = (ODataEntryServer) dbSchema;
			if (schema.getUrlKey() != null) {
				valuesToUpdate.put("URL_KEY", schema.getUrlKey());
			}
			if (schema.getEntryId() != null) {
				valuesToUpdate.put("ENTRY_ID", schema.getEntryId());
			}
			if (schema.getOdataEntry() != null) {
				valuesToUpdate.put("ODATA_ENTRY", schema.getOdataEntry());
			}
			if (schema.getEntityType() != null) {
				valuesToUpdate.put("ENTITY_TYPE", schema.getEntityType());
			}
			if (schema.getTimestamp() != null) {
				valuesToUpdate.put("TIMESTAMP", schema.getTimestamp());
			}
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
					"ENTRY_ID", schema.getEntryId());
			tableName = "OData_Entry_Server";

		} else if (dbSchema instanceof ODataEntryLocal) {
			ODataEntryLocal schema = (ODataEntryLocal) dbSchema;
			if (schema.getEntryId() != null) {
				valuesToUpdate.put("ENTRY_ID", schema.getEntryId());
			}
			if (schema.getOdataEntry() != null) {
				valuesToUpdate.put("ODATA_ENTRY", schema.getOdataEntry());
			}
			if (schema.getState() != null) {
				valuesToUpdate.put("STATE", schema.getState());
			}
			if (schema.getEntityType() != null) {
				valuesToUpdate.put("ENTITY_TYPE", schema.getEntityType());
			}
			if (schema.getTimestamp() != null) {
				valuesToUpdate.put("TIMESTAMP", schema.getTimestamp());
			}
			whereClause = queryBuilder("ENTRY_ID", schema.getEntryId(), null,
					null);
			tableName = "OData_Entry_Local";

		} else if (dbSchema instanceof DeltaLinkSchema) {
			DeltaLinkSchema schema = (DeltaLinkSchema) dbSchema;
			if (schema.getUrlKey() != null) {
				valuesToUpdate.put("URL_KEY", schema.getUrlKey());
			}
			if (schema.getDeltaLink() != null) {
				valuesToUpdate.put("DELTA_LINK", schema.getDeltaLink());
			}
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(), null,
					null);
			tableName = "Delta_Link_Schema";

		} else if (dbSchema instanceof MetaDocumentSchema) {
			MetaDocumentSchema schema = (MetaDocumentSchema) dbSchema;
			if (schema.getUrlKey() != null) {
				valuesToUpdate.put("URL_KEY", schema.getUrlKey());
			}
			if (schema.getDocument() != null) {
				valuesToUpdate.put("DOCUMENT", schema.getDocument());
			}
			// A document type of 0 counts as unset for the new values, but it still appears in the
			// WHERE clause as DOCUMENT_TYPE='0'.
			if (schema.getDocumentType() != 0) {
				valuesToUpdate.put("DOCUMENT_TYPE", schema.getDocumentType());
			}
			whereClause = queryBuilder("URL_KEY", schema.getUrlKey(),
					"DOCUMENT_TYPE",
					Integer.toString(schema.getDocumentType()));
			tableName = "Meta_Document_Schema";

		} else if (dbSchema instanceof RequestSchema) {
			// Request rows can only have their STATE changed here, matched by BLOB_ID. A null
			// state leaves the values empty.
			RequestSchema schema = (RequestSchema) dbSchema;
			if (schema.getStateColumn() != null) {
				valuesToUpdate.put("STATE", schema.getStateColumn());
			}
			whereClause = queryBuilder("BLOB_ID", schema.getBlobIdColumn(),
					null, null);
			tableName = schema.getTableName();
		}
		logger.d(TAG, "Updating Table : " + tableName);

		try {
			if (EncryptionKeyManager.encryptionKey == null) {
				throw new PersistenceException(
						"Encryption key is null, set the encryption "
								+ "Key with the "
								+ " API EncryptionkeyManager.setEncryptionKey ");
			}
			db = dbHelper.getWritableDatabase(EncryptionKeyManager.encryptionKey);
			long rowsAffected = db.update(tableName, valuesToUpdate,
					whereClause, null);
			logger.d(TAG, rowsAffected + " Rows updated ");
			// An update that matches no row is reported as failure.
			if (rowsAffected == 0) {
				throw new SQLException("Update Entry Failed");
			}

		} catch (SQLException e) {
			logger.d(TAG, "Error while updating Entry" + Arrays.toString(e.getStackTrace()));
			throw new PersistenceException(e.getMessage());
		}

	}

	/**
	 * Opens the file odata_offline.db, using the encryption key passed to each get call. onCreate
	 * runs the DDL from SQLQueries once, when the file is first created.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, "odata_offline.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String ddlQuery : SQLQueries.getDDLQueries()) {
				db.execSQL(ddlQuery);
			}

		}

		/**
		 * Empty, so with DATABASE_VERSION fixed at 1 it is not reached. Raising the version would
		 * run this method and leave the existing schema unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

		}

	}

}
