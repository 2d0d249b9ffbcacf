/*
 * Holds a fixed storage-path prefix for performance records in one private field.
 */
package unnamed;

class PerfRecordPath {
    private String filePath = "/mnt/sdcard/performanceRecords.";
    PerfRecordPath() {
    }
}
