package com.sap.mobile.lib.request;

import com.sap.mobile.lib.cache.Cache;
import com.sap.mobile.lib.cache.CacheException;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;

/**
 * A class giving methods to work with the delta links
 *
 */
public class DeltaLinkHandler {
	/**
	 * Shared lazily across all calls and built with the context from the first caller's
	 * preferences. The check is not synchronized.
	 */
	private static  Cache cache = null;
	
	/**
	 * check if the given request is already recorded, if yes, then update the URL to the delta link, so the request will
	 * be sent to the service as a delta query
	 * @param requestToHandle the request being processed
	 * @param logger the logger used for logging
	 */
	public static void handle(IRequest requestToHandle, ILogger logger, IPreferences preferences) {
		logger.d("Connectivity", "handleDeltaLink: initializing cache");	
		if (cache == null) { 
			cache = new Cache(preferences.getContext(), logger);
			cache.initializeCache();
		}
		
		String url = null;
		try {
			url = cache.getDeltaLink(requestToHandle.getRequestUrl());
		} catch (CacheException e) {
			logger.d("Connectivity", "handleDeltaLink: Error" + e);			
		}
		
		//a delta link found for the request url. the request url is updated to delta, so the request will be sent to the service as a delta query
		if (url != null && !"".equalsIgnoreCase(url)) {
			requestToHandle.setRequestUrl(url);
			logger.d("Connectivity", "handleDeltaLink: delta url set as request url");		
		}
	}
}
