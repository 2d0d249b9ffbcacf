/*
 * Base timed interval. start samples uptime and process CPU time, and stop stores the differences
 * and the stop timestamp. toHeader and toRow render the value map as semicolon-separated text, and
 * subclasses add their own keys to the same map.
 */
package unnamed;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MetricInterval implements Reportable {
	private String kind;
	private long startTime;
	private long startCpuTime;
	private boolean running;
	private String name;
	/**
	 * Insertion-ordered, so toHeader and toRow walk the keys in the same order and their columns
	 * line up.
	 */
	protected Map<String, Long> values = new LinkedHashMap<String, Long>();
	
	
	public MetricInterval(final String name, final String kind) {
		this.name = name;
		this.kind = kind;
	}
	
	public void start() {
		running = true;
		startTime = SystemClock.uptimeMillis();
		startCpuTime = android.os.Process.getElapsedCpuTime();
		values.put(MetricType.ELAPSED_TIME.toString(), 0L);
		values.put(MetricType.CPU_TIME.toString(), 0L);
		values.put(MetricType.START_TIMESTAMP.toString(), startTime);
		// -1 marks an interval that has not been stopped yet.
		values.put(MetricType.STOP_TIMESTAMP.toString(), -1L);
	}
	
	public void stop() throws Exception {
		// Stopping without a prior start throws and leaves the values untouched.
		if(!running) {
			throw new Exception("Interval cannot be stopped since it was not started");
		}

		final long cpuTime = android.os.Process.getElapsedCpuTime() - startCpuTime;
		final long stopTime = SystemClock.uptimeMillis();
		// E.g. an interval started at uptime 1000 and stopped at 1250 gives an elapsed time of 250
		// milliseconds.
		final long runTime = stopTime - startTime;
		values.put(MetricType.ELAPSED_TIME.toString(), runTime);
		values.put(MetricType.CPU_TIME.toString(), cpuTime);
		values.put(MetricType.STOP_TIMESTAMP.toString(), stopTime);
		running = false;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toRow() {
		final Set<String> keys = values.keySet();
		final StringBuffer buf = new StringBuffer();
		buf.append(name);
		buf.append(";");
		for (final String key : keys) {
			buf.append(values.get(key).toString());
			buf.append(";");
		}
		return buf.toString();
	}

	@Override
	public String toHeader() {
		final Set<String> keys = values.keySet();
		final StringBuffer buf = new StringBuffer();
		buf.append("NAME;");
		for (final String key : keys) {
			buf.append(key);
			buf.append(";");
		}
		return buf.toString();
	}
}
