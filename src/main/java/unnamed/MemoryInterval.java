/*
 * Measures memory over an interval by running shell tools. start records the current date and,
 * when the agent is enabled, reads this process's allocated heap from dumpsys meminfo. stop reads
 * the allocated figure and heap size again, then scans logcat dalvikvm GC lines logged between the
 * two dates to total the freed memory. The stopped flag tells readMemInfo whether to fill the
 * start or the end figures, so start must run before stop. When the agent is suspended, method
 * tracing runs across the interval and stop resumes the agent; an enabled agent is disabled once
 * stop has measured.
 */
package unnamed;

import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemoryInterval extends MetricInterval {
	private Date startDate;
	/**
	 * Parses the leading timestamp of logcat time-format lines, which carry month, day and time
	 * but no year.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

	private int startAllocated = 0;
	private int endAllocated = 0;
	private int maxSize = 0;
	/**
	 * Freed memory summed from logcat GC lines, in bytes.
	 */
	private long gcFreed = 0;

	/**
	 * False until stop runs; passed to readMemInfo to choose between the start and the end fields.
	 */
	boolean stopped = false;

	public MemoryInterval(final String name) {
		super(name, OperationType.EndToEnd.toString());
	}

	/**
	 * Returns sumAllocated plus the freed amount of each matching GC line; on IOException it
	 * returns whatever was summed before the failure.
	 */
	private long sumGcFreed(final Date endDate, final Process p, long sumAllocated) throws InterruptedException, ParseException {
		try {
			final BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String memEntry = "";
			Thread.sleep(1000); // Give logcat time to produce output
			while (memEntry != null && stdInput.ready()) {
				memEntry = stdInput.readLine();
				if (memEntry != null && memEntry.contains("): GC_")) {
					long curAllocated = 0;
					// The text before the first dot is the timestamp without milliseconds, which
					// dateFormat can parse.
					final String[] entryLines = memEntry.split("\\.");
					final Date entryDate = dateFormat.parse(entryLines[0]);
					entryDate.setYear(endDate.getYear()); // Log entries carry no year
					// Only lines strictly between the interval's dates and tagged dalvikvm with
					// this process id are counted.
					if (entryDate.after(startDate) && entryDate.before(endDate) && memEntry.matches(".*dalvikvm\\(\\s*" + android.os.Process.myPid() + "\\).*")) {
						// In the older line format, the number right after "objects / " is taken
						// as bytes.
						if (Build.VERSION.SDK_INT <= 8)// FroYo
						{
							final String[] allocSplit = memEntry.split("\\): GC_.*objects \\/ ");
							curAllocated = Integer.parseInt(allocSplit[1].split(" ")[0]);
						}
						else
						{
							final String match = "\\): GC_.*freed ";
							final String[] allocSplit = memEntry.split(match);
							// In the newer format, the kilobyte figure after "freed " loses any
							// "<" sign and is converted to bytes; e.g. "freed 512K," gives 512 *
							// 1024 = 524288.
							curAllocated = Integer.parseInt(allocSplit[1].split("K,")[0].replace("<", ""));
							curAllocated = curAllocated * 1024;
						}
						sumAllocated = sumAllocated + curAllocated;
					}
				}
			}
			stdInput.close();
			p.destroy();

		} catch (final IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
		return sumAllocated;
	}

	/**
	 * Reads dumpsys output and stores the second number on the "allocated:" line as startAllocated
	 * or endAllocated; for end readings it also stores the second number on the "size:" line as
	 * maxSize.
	 */
	private void readMemInfo(final Process p, final boolean isEndMemory) {
		try {
			final BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String memEntry = "";
			try {
				Thread.sleep(2000); // Give dumpsys time to produce output
			} catch (final InterruptedException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
			while (memEntry != null && stdInput.ready()) {
				memEntry = stdInput.readLine();
				if (memEntry.matches("\\s*allocated:.*")) {
					memEntry = memEntry.split("allocated:")[1].trim();
					// Splitting on the leading digits drops the first column, so the next token is
					// the second column; e.g. "3000  5000 ..." yields 5000.
					memEntry = memEntry.split("^\\d*")[1].trim();
					memEntry = memEntry.split("\\s")[0].trim();
					if (!isEndMemory) {
						startAllocated = Integer.parseInt(memEntry);
					}
					else {
						endAllocated = Integer.parseInt(memEntry);
					}
				}
				if (isEndMemory && memEntry.matches("\\s*size:.*")) {
					memEntry = memEntry.split("size:")[1].trim();
					memEntry = memEntry.split("^\\d*")[1].trim();
					memEntry = memEntry.split("\\s")[0].trim();
					maxSize = Integer.parseInt(memEntry);
				}
			}
			stdInput.close();
			p.destroy();
		} catch (final IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
	}

	@Override
	public void start() {
		// Lower bound for the GC log entries that stop counts.
		startDate = new Date();
		final PerformanceAgent agent = PerformanceAgentImpl.getInstance();
		if (agent.isEnabled()) {
			final Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memInfo);
			try {
				
				final String command = "/system/bin/dumpsys meminfo " + android.os.Process.myPid();
				final Process p2 = Runtime.getRuntime().exec(command);
				// On a fresh interval stopped is still false, so this call fills startAllocated.
				readMemInfo(p2, stopped);
			} catch (final IOException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
		}
		if (agent.isSuspended()) {
			Debug.startMethodTracing();
		}
		// The memory keys go in before super.start adds the timing keys, so on a fresh interval
		// they lead the row and header order.
		values.put(MetricType.MEMORY_MAX.toString(), 0L);
		values.put(MetricType.MEMORY_ALLOCATED.toString(), 0L);
		super.start();
	}

	@Override
	public void stop() throws Exception {
		// Runs first, so an interval that was never started throws before any process is spawned.
		super.stop();
		// Must be set before readMemInfo so that the end fields and maxSize are filled.
		stopped = true;
		final PerformanceAgent agent = PerformanceAgentImpl.getInstance();
		if (agent.isEnabled()) {
			final Debug.MemoryInfo info = new Debug.MemoryInfo();
			Debug.getMemoryInfo(info);
			final Process p2 = Runtime.getRuntime().exec("/system/bin/dumpsys meminfo " + android.os.Process.myPid());
			readMemInfo(p2, stopped);
			final Date endDate = new Date();
			final Process p3 = Runtime.getRuntime().exec("/system/bin/logcat -b main -v time dalvikvm:D *:S");
			gcFreed = sumGcFreed(endDate, p3, gcFreed);
			// The dumpsys figures are divided-free while gcFreed is in bytes, hence the division;
			// e.g. start 1000, end 1500 and freed 524288 give 1500 - 1000 + 512 = 1012.
			final long totalAlloc = endAllocated - startAllocated + gcFreed / 1024;
			values.put(MetricType.MEMORY_MAX.toString(), new Long(maxSize));
			values.put(MetricType.MEMORY_ALLOCATED.toString(), new Long(totalAlloc));
			PerformanceAgentImpl.getInstance().disable();
		}
		else {
			// With the agent disabled, both memory metrics are reported as zero.
			values.put(MetricType.MEMORY_MAX.toString(), new Long(0L));
			values.put(MetricType.MEMORY_ALLOCATED.toString(), new Long(0L));
		}
		if (agent.isSuspended()) {
			Debug.stopMethodTracing();
			PerformanceAgentImpl.getInstance().resume();
		}
	}
}
