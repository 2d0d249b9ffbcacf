/*
 * Metric names whose string forms key interval value maps and header columns.
 */
package unnamed;

public enum MetricType {
	ELAPSED_TIME,
	CPU_TIME,
	TRAFFIC_TOTAL,
	ROUNDTRIPS,
	MEMORY_ALLOCATED,
	TRAFFIC_SENT,
	TRAFFIC_RECEIVED,
	PACKETS_SENT,
	PACKETS_RECEIVED,
	MEMORY_MAX,
	START_TIMESTAMP,
	STOP_TIMESTAMP
}
