/*
 * Stores queued offline requests and the route map as Java-serialized blobs through
 * PersistenceManagerImpl. Each instance is bound either to one bracketed request table or, for the
 * name ROUTE_MANAGER, to route storage with no table name. A row's STATE text moves through a
 * cycle: persistRequest writes PROCESSING, updateRequestStatus sets one blob id to NOT_PROCESSED,
 * and readRequests decodes the rows it gets and then turns every NOT_PROCESSED row back to
 * PROCESSING. Instance methods lock the instance and the two static helpers lock the class, so the
 * two groups do not exclude each other.
 */
package com.sap.mobile.lib.request;

import android.content.ContentValues;
import android.content.Context;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.ILogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DBWrapper {

	/**
	 * Bracketed table name such as "[queue1]"; it stays null on a ROUTE_MANAGER instance, and
	 * request methods then pass null as the schema's table name.
	 */
	private String tableName;
	private ILogger logger;

	private static final String TAG = "Connectivity";
	// Key
	public static final String PRIMARY_KEY = "ID";
	// Values
	public static final String BLOB_COUMN = "REQUEST_BLOB";
	public static final String BLOB_ID_COUMN = "BLOB_ID";
	public static final String STATE_COLUMN = "STATE";

	public static final String NAME_COLUMN = "NAME";
	public static final String TABLE_MASTER = "TABLE_MASTER";

	private PersistenceManagerImpl pm;

	/**
	 * Row states stored as text; each text equals its constant's name, so
	 * STATE.NOT_PROCESSED.toString() gives "NOT_PROCESSED", the value matched in the readRequests
	 * update condition.
	 */
	public enum STATE {
		PROCESSING("PROCESSING"), NOT_PROCESSED("NOT_PROCESSED");

		private final String text;

		private STATE(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Clears the entries of every table that getTableNames reports, each through a RequestSchema
	 * carrying only that name. A PersistenceException ends the loop, so tables after the failing
	 * one are left as they were.
	 */
	public static synchronized void dropRequestTable(ILogger logger, Context ctx) {
		PersistenceManagerImpl pm;
		try {
			logger.d(TAG, "dropRequestTable");
			pm = new PersistenceManagerImpl(ctx, logger);
			List<String> tables = pm.getTableNames();
			for (String table : tables) {
				RequestSchema schema = new RequestSchema();
				schema.setTableName(table);
				pm.dropEntries(schema);
			}
		} catch (PersistenceException e) {
			logger.e(TAG, "Error Occurred in RequestManager" + e);
		}
	}
	
	/**
	 * Returns null, not an empty list, when PersistenceManagerImpl throws.
	 */
	public static synchronized List<String> getTables(ILogger logger, Context ctx) {
		PersistenceManagerImpl pm;
		List<String> rtrnValue = null;
		try {
			pm = new PersistenceManagerImpl(ctx, logger);
			 rtrnValue = pm.getTableNames();
		} catch (PersistenceException e) {
			logger.e(TAG, "Error Occurred in RequestManager" + e);
		}
		
		return rtrnValue;
	}

	/**
	 * The name selects the mode: null leaves every field unset, "ROUTE_MANAGER" prepares route
	 * storage only, and any other name needs RequestManager.isOffline() to be true and then
	 * creates the request table.
	 */
	public DBWrapper(ILogger logger, Context pContext, String pTableName) throws Exception {

		if (pTableName != null) {
			if (pTableName.equals("ROUTE_MANAGER")) {
				pm = new PersistenceManagerImpl(pContext, logger);
				this.logger = logger;
				return;
			}

			// The exception reaches the caller before any table is created.
			if (RequestManager.isOffline() != true)
				throw new Exception("Not an offline queue. Unable to create");

			pm = new PersistenceManagerImpl(pContext, logger);

			this.logger = logger;

			if (pTableName != null) {
				
				// "queue1" becomes "[queue1]", while "[queue1]" is kept as is, so both spellings
				// map to the same table.
				if(pTableName.startsWith("[") == false)
					pTableName  = "[" + pTableName + "]";

				RequestSchema obj = new RequestSchema(pTableName, null, null, null);
				// A createTable failure is only passed to the logger; tableName is still set and
				// later calls proceed with it.
				try {
					pm.createTable(obj);
				} catch (PersistenceException e) {
					logger.e(TAG, "Error occurred " + e);
				}
				tableName = pTableName;
			}
		}

	}

	/**
	 * Removes the row whose blob id is key; a PersistenceException only prints its stack trace.
	 */
	public synchronized void deleteRequest(String key) {
		// delete request from given table
		logger.d(TAG, "deleteFromQueue() : deleteing blob " + key);

		RequestSchema schema = new RequestSchema();
		schema.setBlobIdColumn(key);
		schema.setTableName(tableName);
		try {
			pm.deleteEntry(schema);
		} catch (PersistenceException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isRequestInserted(String key) {
		logger.d(TAG, "isRequestInserted");
		boolean flag = false;
		RequestSchema schema = new RequestSchema();
		schema.setTableName(tableName);
		schema.setBlobIdColumn(key);
		try {
			flag = pm.isRequestInserted(schema);
		} catch (PersistenceException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Writes nothing when the object, its request or the blob id is null, because the blob id is
	 * what the delete, lookup and status methods match rows by.
	 */
	public synchronized void persistRequest(SerializableOfflineObject pRequest) {

		logger.d(TAG, "persistRequest");
		
		if (pRequest == null || pRequest.getRequest() == null
				|| pRequest.getRequest().getBlobId() == null)
			return;

		ByteArrayOutputStream pBOS;
		ObjectOutputStream pOOS;
		byte[] pBOA = null;

		// If serialization fails, no row is written.
		try {
			pBOS = new ByteArrayOutputStream();
			pOOS = new ObjectOutputStream(pBOS);
			pOOS.writeObject(pRequest);
			pBOA = pBOS.toByteArray();
			pOOS.close();

		} catch (IOException e) {
			logger.d(TAG, "persistRequest error" + e);
			return;
		}

		RequestSchema schema = new RequestSchema();
		schema.setBlobCloumn(pBOA);
		// New rows start as PROCESSING; only updateRequestStatus moves a row to NOT_PROCESSED, the
		// state readRequests asks for.
		schema.setStateColumn(STATE.PROCESSING.toString());
		schema.setBlobIdColumn(pRequest.getRequest().getBlobId());
		schema.setTableName(tableName);
		try {
			pm.persistEntry(schema);
		} catch (PersistenceException e) {
			logger.e(TAG, "Error occurred " + e);
		}
	}
	
	/**
	 * Serializes the whole RouteManager map into one blob for replace; a null or empty map writes
	 * nothing, so stored routes are kept rather than cleared.
	 */
	public synchronized void persistRouteManager() {

		logger.d(TAG, "persistRouteManager");
		
		HashMap<String, SUPRoute> allRoutes = RouteManager.getAllRoutes();
		
		if (allRoutes == null || allRoutes.isEmpty() == true)
			return;

		ByteArrayOutputStream pBOS;
		ObjectOutputStream pOOS;
		byte[] pBOA = null;

		try {
			pBOS = new ByteArrayOutputStream();
			pOOS = new ObjectOutputStream(pBOS);
			
			pOOS.writeObject(allRoutes);
			pBOA = pBOS.toByteArray();
			pOOS.close();

		} catch (IOException e) {
			logger.d(TAG, "readRequests error" + e);
			return;
		}

		RouteManagerSchema schema = new RouteManagerSchema();
		schema.setBlobCloumn(pBOA);
		
		try {
			pm.replace(schema);
		} catch (PersistenceException e) {
			logger.e(TAG, "Error occurred " + e);
		}
	}


	/**
	 * Returns decoded requests in the order getEntry lists them; the result is an empty Vector,
	 * never null, when the lookup fails or finds nothing.
	 */
	public synchronized Vector<SerializableOfflineObject> readRequests() {

		logger.d(TAG, "readRequests");
		ByteArrayInputStream pBIS;
		ObjectInputStream pOIS;
		SerializableOfflineObject pRequest;
		Vector<SerializableOfflineObject> objlist = new Vector<SerializableOfflineObject>();

		String where = " WHERE STATE='" + STATE.NOT_PROCESSED.toString() + "'";

		RequestSchema schema = new RequestSchema();
		schema.setTableName(tableName);
		schema.setStateColumn(STATE.NOT_PROCESSED.toString());
		List<IDbSchema> result = null;
		try {
			result = pm.getEntry(schema, null);
		} catch (PersistenceException e) {
			logger.e(TAG, "Error occurred " + e);
		}

		if (result == null) {
			logger.d(TAG, "readRequests() list is empty");
		} else {
			for (IDbSchema elem : result) {
				if (elem == null)
					continue;

				// Each row is cast to RequestSchema; a blob that fails to deserialize is skipped
				// and the remaining rows are still read.
				pBIS = new ByteArrayInputStream(((RequestSchema) elem).getBlobCloumn());
				try {
					pOIS = new ObjectInputStream(pBIS);
					pRequest = (SerializableOfflineObject) pOIS.readObject();
					objlist.add(pRequest);

				} catch (StreamCorruptedException e) {
					logger.d(TAG, "readRequests error" + e);
				} catch (IOException e) {
					logger.d(TAG, "readRequests error" + e);
				} catch (ClassNotFoundException e) {
					logger.d(TAG, "readRequests error" + e);
				}
			}
			// One update switches every NOT_PROCESSED row of this table to PROCESSING, including
			// rows whose blobs failed to decode.
			ContentValues values = new ContentValues();

			values.put(STATE_COLUMN, STATE.PROCESSING.toString());

			schema = new RequestSchema();
			schema.setTableName(tableName);
			try {
				pm.update(schema, values,
						STATE_COLUMN + "='" + STATE.NOT_PROCESSED.toString()
								+ "'", null);
			} catch (PersistenceException e) {
				logger.e(TAG, "Error occurred " + e);
			}
		}
		return objlist;
	}

	/**
	 * Returns null when there are no route rows or none decode; with several rows, the last one
	 * that decodes wins.
	 */
	public synchronized HashMap<String, SUPRoute> readRoutes() {
		logger.d(TAG, "readRoutes");
		ByteArrayInputStream pBIS;
		ObjectInputStream pOIS;
		@SuppressWarnings("unchecked")
		HashMap<String, SUPRoute> pRequest = null;

		RouteManagerSchema schema = new RouteManagerSchema();
		List<IDbSchema> result= null;
		try {
			result = pm.getEntry(schema, null);
		} catch (PersistenceException e) {
			logger.e(TAG, "Error occurred " + e);
		}

		if (result != null) {
			for (IDbSchema elem : result) {
				if (elem == null)
					continue;

				pBIS = new ByteArrayInputStream(((RouteManagerSchema) elem).getBlobCloumn());
				try {
					pOIS = new ObjectInputStream(pBIS);
					pRequest = (HashMap<String, SUPRoute>) pOIS.readObject();

				} catch (StreamCorruptedException e) {
					logger.d(TAG, "readRequests error" + e);
				} catch (IOException e) {
					logger.d(TAG, "readRequests error" + e);
				} catch (ClassNotFoundException e) {
					logger.d(TAG, "readRequests error" + e);
				}
			}
		}
		return pRequest;
	}
	
	/**
	 * Sets this blob id's row to NOT_PROCESSED, the state readRequests looks for; errors only
	 * print a stack trace.
	 */
	public synchronized void updateRequestStatus(String pBlobID) {
		logger.d(TAG, "updateRequestStatus");
		
		RequestSchema schema = new RequestSchema();
		schema.setStateColumn(STATE.NOT_PROCESSED.toString());
		schema.setTableName(tableName);
		schema.setBlobIdColumn(pBlobID);
		try {
			pm.updateEntry(schema);
		} catch (PersistenceException e) {
			e.printStackTrace();
		}
	}

}
