package com.sap.mobile.lib.cache;

import android.content.Context;

import com.sap.mobile.lib.persistence.IPersistenceManager;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.DeltaLinkSchema;
import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.List;

/**
 * Reads what the persistence layer keeps for a request url; the delta links live in the
 * Delta_Link_Schema table.
 */
public class Cache {
	private final Context context;
	private final ILogger logger;
	private IPersistenceManager persistence;

	public Cache(Context context, ILogger logger) {
		this.context = context;
		this.logger = logger;
	}

	/**
	 * Must run before getDeltaLink. Until then persistence is null, and every lookup ends in a
	 * CacheException.
	 */
	public void initializeCache() {
		persistence = new PersistenceManagerImpl(context, logger);
	}

	/**
	 * Returns the delta link stored for the url, or null when there is none.
	 */
	public String getDeltaLink(String url) throws CacheException {
		try {
			// The url with a null delta link is the query. Only the first row returned is used.
			List<IDbSchema> rows = persistence.getEntry(new DeltaLinkSchema(url, null), null);
			return (rows == null || rows.isEmpty()) ? null : ((DeltaLinkSchema) rows.get(0)).getDeltaLink();
		} catch (Exception e) {
			// Only the message is kept; the cause and its stack trace are dropped.
			throw new CacheException(e.getMessage());
		}
	}
}
