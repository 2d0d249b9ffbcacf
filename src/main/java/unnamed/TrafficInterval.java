/*
 * Measures network traffic over an interval from TrafficStats counters. start samples device
 * totals, mobile totals, this uid's received and sent bytes, and device packet counts; stop
 * samples them again and stores the differences. Sent, received and total bytes are per uid, while
 * packet counts are device-wide.
 */
package unnamed;

import android.net.TrafficStats;

public class TrafficInterval extends MetricInterval {
	long startTotalBytes = 0;
	/**
	 * The device-wide and mobile byte deltas are kept only in these fields, not in the value map.
	 */
	long totalBytes = 0;
	long startMobileBytes = 0;
	long mobileBytes = 0;
	private long startUidRxBytes;
	private long startUidTxBytes;
	long startUidBytes = 0;
	long uidBytes = 0;
	long startTotalPackets = 0;
	private long startRxPackets;
	private long startTxPackets;
	
	public TrafficInterval(final String name) {
		super(name, OperationType.HttpRequest.toString());
	}
	
	@Override
	public void start() {
		startTotalBytes = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		startRxPackets = TrafficStats.getTotalRxPackets();
		startTxPackets = TrafficStats.getTotalTxPackets();
		startTotalPackets = startRxPackets + startTxPackets;
		startMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		final int uid = android.os.Process.myUid();
		startUidRxBytes = TrafficStats.getUidRxBytes(uid);
		startUidTxBytes = TrafficStats.getUidTxBytes(uid);
		startUidBytes = startUidRxBytes + startUidTxBytes;		
		// Runs after sampling; the traffic keys are then added behind the base timing keys in map
		// order.
		super.start();
		values.put(MetricType.TRAFFIC_SENT.toString(), 0L);
		values.put(MetricType.TRAFFIC_RECEIVED.toString(), 0L);
		values.put(MetricType.PACKETS_SENT.toString(), 0L);
		values.put(MetricType.PACKETS_RECEIVED.toString(), 0L);
	}
	
	@Override
	public void stop() throws Exception {
		// Runs first, so an interval that was never started throws before any counters are read.
		super.stop();
		final long stopTotalBytes = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		final long stopMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		final long stopRxPackets = TrafficStats.getTotalRxPackets();
		final long stopTxPackets = TrafficStats.getTotalTxPackets();

		final int uid = android.os.Process.myUid();
		final long stopUidRxBytes = TrafficStats.getUidRxBytes(uid);
		final long stopUidTxBytes = TrafficStats.getUidTxBytes(uid);
		
		totalBytes = stopTotalBytes - startTotalBytes;
		mobileBytes = stopMobileBytes - startMobileBytes;
		// E.g. uid received bytes going from 1000 to 1500 and sent bytes from 200 to 260 give 500
		// received, 60 sent and 560 total.
		uidBytes = stopUidRxBytes + stopUidTxBytes - startUidBytes;
		final long rxBytes = stopUidRxBytes - startUidRxBytes;
		final long txBytes = stopUidTxBytes - startUidTxBytes;
		final long rxPackets = stopRxPackets - startRxPackets;
		final long txPackets = stopTxPackets - startTxPackets;

		// TRAFFIC_TOTAL is first inserted here, so it becomes the last column and is missing from
		// any header made before stop.
		values.put(MetricType.TRAFFIC_TOTAL.toString(), uidBytes);
		values.put(MetricType.TRAFFIC_SENT.toString(), txBytes);
		values.put(MetricType.TRAFFIC_RECEIVED.toString(), rxBytes);
		values.put(MetricType.PACKETS_SENT.toString(), txPackets);
		values.put(MetricType.PACKETS_RECEIVED.toString(), rxPackets);
	}
}
