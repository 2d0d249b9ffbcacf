/*
 * Singleton that times named intervals. startInterval creates a MetricInterval subtype by
 * operation type and keeps it in a map keyed by name; stopInterval stops it and moves it to a
 * completed list. getInterval searches the running map first, then the completed list. start must
 * run before the service bind and battery receiver can use a context; it binds PhoneStateService
 * and registers a battery receiver. The enable, disable and resume methods only flip flags.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerformanceAgentImpl implements PerformanceAgent {

	private boolean statsEnabled = true;
	private boolean debugMode = false;
	private boolean networkMonitoring = true;
	/**
	 * Backs isEnabled, enable and disable. Interval recording does not read it.
	 */
	private boolean recording = false;
	/**
	 * Only resume changes it, and it can only set it to false.
	 */
	private boolean suspended = false;
	/**
	 * Gates startIntervalByType and stopInterval. Nothing in this class changes it, so both always
	 * run.
	 */
	private boolean active = true;

	private Context context;

	private String label = "";

	private BatteryReceiver batteryReceiver;

	/**
	 * Running intervals keyed by name. A reused name replaces the earlier entry.
	 */
	private Map<String, MetricInterval> intervals = new HashMap<String, MetricInterval>();
	/**
	 * Stopped intervals, in the order they were stopped. Duplicate names are allowed.
	 */
	private List<MetricInterval> completedIntervals = new ArrayList<MetricInterval>();

	private static PerformanceAgent instance;

	private PhoneStateService.LocalBinder serviceBinder;

	private PerfRecordPath recordPath = new PerfRecordPath();

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static PerformanceAgent getInstance() {
		if (instance == null) {
			instance = new PerformanceAgentImpl();
		}
		return instance;
	}

	private PerformanceAgentImpl() {

	}

	/*
	 * Bind to the PhoneStateService and keep its binder while connected.
	 */
	private void bindUploadService() {
		// Requires context, so this only works after start has set it.
		Intent serviceIntent = new Intent(context, PhoneStateService.class);
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				serviceBinder = null;

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder is kept only while connected and is cleared in onServiceDisconnected.
				serviceBinder = (PhoneStateService.LocalBinder) service;
			}
		};

		boolean bindResult = context.bindService(serviceIntent, conn,
				Context.BIND_AUTO_CREATE);
		if (!bindResult) {
			Log.v("Service Binding", "Service Binding not successful");
		}

	}

	private void registerBatteryReceiver() {
		batteryReceiver = new BatteryReceiver();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null context the receiver is created but never registered.
		if (context != null) {
			context.registerReceiver(batteryReceiver, batteryFilter);
		}
	}

	@Override
	public Reportable getInterval(String name) {
		// When a name exists in both collections, the running interval wins. Among completed
		// intervals, the loop does not break, so the last one added with that name is returned. An
		// unknown name returns null.
		Reportable retInterval = intervals.get(name);
		if (retInterval == null) {
			for (MetricInterval interval : completedIntervals) {
				if (interval.getName().equals(name))
					retInterval = interval;
			}
		}
		return retInterval;
	}

	@Override
	public void start(Context ctx) {
		this.context = ctx;

		bindUploadService();
		registerBatteryReceiver();
	}

	@Override
	public void startInterval(String id, OperationType type) {
		startIntervalByType(id, type.toString());
	}

	/**
	 * The type string chooses the subclass: EndToEnd gives a MemoryInterval, HttpRequest gives a
	 * TrafficInterval, and anything else gives a plain MetricInterval tagged with the type.
	 */
	public void startIntervalByType(String id, String type) {
		if (active) {
			if (type == null) {
				throw new IllegalArgumentException(
						"interval type must not be null");
			}

			// A duplicate is only logged. The put below replaces the earlier running interval,
			// which is then never stopped or completed.
			if (intervals.containsKey(id)) {
				Log.e("Performance Agent", "Duplicate IntervalName: " + id + ". Measurement not valid!");
			}
			MetricInterval interval = null;
	        if (OperationType.EndToEnd.toString().equals(type)) {
	            interval = new MemoryInterval(id);
	          } else if (OperationType.HttpRequest.toString().equals(type)) {
	            interval = new TrafficInterval(id);
	          } else {
	            interval = new MetricInterval(id, type);
	          }
	        intervals.put(id, interval);
			interval.start();
		}
	}

	@Override
	public boolean isEnabled() {
		return this.recording;
	}

	@Override
	public void enable() {
		this.recording = true;
	}

	@Override
	public void stopInterval(String id) {
		if (active) {
			try {
				// An unknown id makes interval null, so stop throws NullPointerException, which
				// the catch logs. Nothing is moved in that case.
				MetricInterval interval = intervals.get(id);
				interval.stop();
				intervals.remove(id);

				completedIntervals.add(interval);
			} catch (Exception e) {
				Log.e("Performance Agent", "Interval " + id 
						+ " could not be stopped: " + e.getMessage());

			}
		}
	}

	@Override
	public void disable() {
		this.recording = false;

	}

	@Override
	public boolean isSuspended() {
		return this.suspended;
	}

	@Override
	public void resume() {
		this.suspended = false;
	}

}
