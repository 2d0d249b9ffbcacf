/*
 * Listens for signal-strength changes while a client is bound. onBind registers a new
 * SignalStrengthListener with the telephony service, and onUnbind removes it by switching that
 * listener to LISTEN_NONE.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateService extends Service {
	private SignalStrengthListener listener;
	
	private final LocalBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(final Intent intent) {
		listener = new SignalStrengthListener();
		final TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);	
		return binder;
	}
	
	@Override
	public boolean onUnbind(final Intent intent) {
		final TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telManager.listen(listener, PhoneStateListener.LISTEN_NONE);			
		return super.onUnbind(intent);
	}
	
	/**
	 * Returned to binding clients; it carries no methods.
	 */
	public class LocalBinder extends Binder {
		
	}
}
