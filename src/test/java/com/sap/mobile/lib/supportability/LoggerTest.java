/*
 * Checks Logger's level filter and its write and read round trip, with Robolectric supplying
 * android.util.Log and the process id. The first test logs at several levels while moving the
 * level. It then queries entries by tag and by minimum priority, and checks the text form before
 * and after header data is set. The second test writes a log through a BufferedWriter and parses
 * it into a fresh Logger.
 */
package com.sap.mobile.lib.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void keepsOnlyEntriesAtOrAboveTheLevel() {
        Logger logger = new Logger();
        // The default level drops debug entries but keeps errors. The second test shows it also
        // drops warnings.
        logger.d("Sync", "dropped at the default level");
        logger.e("Sync", "kept");
        logger.setLogLevel(Log.DEBUG);
        logger.v("Sync", "below debug");
        // Performance entries carry priority 1, below VERBOSE, so at DEBUG this one is dropped and
        // only setLogLevel(1) lets the next one in.
        logger.p("Sync", "performance below debug");
        logger.d("Sync", "now kept", "caller");
        logger.setLogLevel(1);
        logger.p("Sync", "performance kept");

        Vector<Logger.LogEntry> entries = logger.getLogElementsByTag("Sync");
        assertEquals(3, entries.size());
        assertEquals("kept", entries.get(0).message);
        assertEquals("caller", entries.get(1).caller);
        assertEquals(1, entries.get(2).priority);
        // getLogElements returns entries at or above the given priority, so ERROR leaves only
        // "kept".
        assertEquals(1, logger.getLogElements(Log.ERROR).size());
        assertTrue(logger.toString().contains(" | PERF | Sync | "));

        logger.setHeaderData("15", "EPOD", "1.0", null, null, "driver7", null, null, null);
        // Once header data is set, it comes ahead of the entries in the text output, and the null
        // fields do not stop the first two lines.
        assertTrue(logger.toString().startsWith("Operating System version: 15\nApplication name: EPOD\n"));
    }

    @Test
    public void writtenLogReadsBack() throws Exception {
        Logger logger = new Logger();
        // Dropped at the default level, so the read-back log starts with "gave up".
        logger.w("Upload", "retrying", new IllegalStateException("offline", new RuntimeException("no route")));
        logger.e("Upload", "gave up");
        logger.setLogLevel(Log.WARN);
        logger.w("Upload", "retrying", new IllegalStateException("offline", new RuntimeException("no route")));
        logger.e("Upload", "two\nlines", new IllegalStateException("off\r\nline"));
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        logger.write(writer);
        writer.flush();

        Logger back = new Logger();
        back.read(new BufferedReader(new StringReader(out.toString())));
        Vector<Logger.LogEntry> entries = back.getLogElements(1);
        // Reading back yields the three kept entries in the order they were logged.
        assertEquals(3, entries.size());
        assertEquals(Log.ERROR, entries.get(0).priority);
        assertEquals("gave up", entries.get(0).message);
        Logger.LogEntry warning = entries.get(1);
        assertEquals(Log.WARN, warning.priority);
        assertEquals("Upload", warning.tag);
        assertEquals("offline", warning.ex.getMessage());
        // The cause chain survives the text format, as does the process id recorded at logging
        // time.
        assertEquals("no route", warning.ex.getCause().getMessage());
        assertEquals(android.os.Process.myPid(), warning.PID);
        // a line break inside a field is read back as a space
        assertEquals("two lines", entries.get(2).message);
        assertEquals("off line", entries.get(2).ex.getMessage());
    }
}
