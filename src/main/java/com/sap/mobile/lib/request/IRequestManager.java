/*
 * Gives connection handlers shared settings, preferences and the listener. It also gives access to
 * two request queues, picked by a boolean flag: the normal queue or the queue of modifying
 * requests.
 */
package com.sap.mobile.lib.request;

import java.util.Vector;

import android.content.Context;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;

/**
 * What the connection handlers need from the RequestManager that runs them.
 */
public interface IRequestManager {

	public IConnectivityParameters getConnectivityParameters();

	public INetListener getListener();

	public IPreferences getPreferences();

	/**
	 * The flag picks the queue, true meaning the modifying one. The result is typed Object rather
	 * than IRequest.
	 */
	public Object getRequest(boolean forModifyingRequestQueue);

	public boolean hasRequests(boolean forModifyingRequestQueue);

	public boolean isPerformanceLoggingEnabled();

	public void terminate();

	public void setModifyingRequestQueue(Vector<IRequest> modifyingRequestQueue);

	/**
	 * The last flag again picks the modifying queue. Failure is reported through the exception
	 * type nested in RequestManager.
	 */
	public void prepareSocketHandler(boolean cleanupRequestQueueOnError, boolean letThreadTimeOut,
			boolean forModifyingRequestQueue) throws RequestManager.InvalidHandlerClassException;

	public void clearPendingRequests(ILogger logger, Context context);
}
