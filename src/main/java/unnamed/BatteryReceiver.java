/*
 * Receives battery-change broadcasts and stores the latest status, charge percentage, scale,
 * temperature, voltage and technology in its own fields, replacing all of them on each broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
	
	private int status = 1;
	private String scale = "n/a";
	private String level = "n/a";
	private String voltage = "n/a";
	private String temperature = "n/a";
	private String technology = "n/a";

	@Override
	public void onReceive(Context context, Intent batteryIntent) {
		
		int level = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);

		this.status = batteryIntent.getIntExtra("status", -1);
		// The percentage uses integer division. Level 45 at scale 50 gives 4500 / 50 = 90. A scale
		// of 0 throws ArithmeticException. With both extras missing, -1 * 100 / -1 gives 100.
		this.level = String.valueOf(level * 100 / scale);
		this.scale = String.valueOf(scale);
		this.temperature = String.valueOf(batteryIntent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, -1));
		this.voltage = String.valueOf(batteryIntent.getIntExtra(
				BatteryManager.EXTRA_VOLTAGE, -1));
		this.technology = batteryIntent
				.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	}
}
