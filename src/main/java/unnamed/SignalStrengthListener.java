/*
 * Listens for signal-strength changes and stores the GSM strength, converted from ASU to dBm, as
 * text in a package-visible field.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class SignalStrengthListener extends PhoneStateListener {
	
	String signalText = "n/a";
	
	/**
	 * Linear conversion: ASU 0 gives -113 dBm and ASU 31 gives -51 dBm.
	 */
	private int toDbm(int asu) {
		return 2 * asu - 113;
	}
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		
		signalText = String.valueOf(toDbm(signalStrength.getGsmSignalStrength()));
	}

}
