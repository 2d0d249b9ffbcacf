/*
 * Listens for connectivity broadcasts. When the system reports an active network that is
 * connected, it starts a new PendingRequestProcessor thread to replay stored requests; otherwise
 * it only logs the loss.
 */
package com.sap.mobile.lib.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateListener extends BroadcastReceiver {

	private final static String TAG = "Connectivity";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "in NetworkStateListener ");
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo can return null when no network is active, so the null check must
		// come before isConnected. Each qualifying broadcast creates and starts its own processor
		// thread.
		if (null != networkInfo && networkInfo.isConnected()) {
			Log.d(TAG, "NetworkStateListener:Network available");
			PendingRequestProcessor pRequestProcessor = new PendingRequestProcessor(
					context);
			pRequestProcessor.start();
		} else {
			Log.d(TAG, "NetworkStateListener: Network connection lost");
		}
	}

}
