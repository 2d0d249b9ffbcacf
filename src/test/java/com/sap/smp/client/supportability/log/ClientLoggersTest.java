/*
 * Checks two log sinks for ClientLogEntryImpl records. ConsoleLogger writes to Android's Log, read
 * back through Robolectric's ShadowLog by tag. FileLogger needs a context, writes on its own
 * looper thread, splits large output over more than one file and reads entries back filtered by
 * source and minimum level. The test drains that looper before reading, then compares entries by
 * the first letter of their message.
 */
package com.sap.smp.client.supportability.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.log.console.ConsoleLogger;
import com.sap.smp.client.supportability.log.file.FileLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientLoggersTest {

    @Test
    public void consoleLoggerWritesByLevel() {
        IllegalStateException cause = new IllegalStateException("boom");
        ConsoleLogger.getInstance().log(new ClientLogEntryImpl("Sync", ClientLogLevel.FATAL, "down", null));
        ConsoleLogger.getInstance().log(new ClientLogEntryImpl("Sync", ClientLogLevel.WARNING, "slow", cause));
        ConsoleLogger.getInstance().log(new ClientLogEntryImpl("Sync", ClientLogLevel.DEBUG, "tick", null));
        // Four entries go in and three come out below, so an ALL entry is not written to the
        // console.
        ConsoleLogger.getInstance().log(new ClientLogEntryImpl("Sync", ClientLogLevel.ALL, "none", null));

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Sync");
        assertEquals(3, items.size());
        // FATAL is written at Log.ERROR.
        assertEquals(Log.ERROR, items.get(0).type);
        assertEquals("down", items.get(0).msg);
        assertEquals(Log.WARN, items.get(1).type);
        // The exception reaches Log as the same object.
        assertSame(cause, items.get(1).throwable);
        assertEquals(Log.DEBUG, items.get(2).type);
    }

    /**
     * FileLogger writes on a looper thread found here by its name; idling that looper runs the
     * queued writes so the reads below see every entry.
     */
    private static void waitForWriter() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("SAP-FileLoggerHandler".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Messages start with one distinct letter each; sorting those letters makes the result
     * independent of file and entry order, so entries read back as e, f, a, b, c, d still give
     * "abcdef".
     */
    private static String messages(List<ClientLogEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (ClientLogEntry entry : entries) {
            sb.append(entry.getMessage().charAt(0));
        }
        char[] sorted = sb.toString().toCharArray();
        Arrays.sort(sorted);
        return new String(sorted);
    }

    @Test
    public void fileLoggerWritesRotatesAndReadsBackFiltered() {
        FileLogger logger = FileLogger.getInstance();
        logger.setContext(RuntimeEnvironment.getApplication());
        // Four messages padded with 30 KB each, about 120 KB in all, make the logger start a
        // second file; the test expects exactly two.
        char[] filler = new char[30 * 1024];
        Arrays.fill(filler, '.');
        String pad = new String(filler);
        logger.log(new ClientLogEntryImpl("Sync", ClientLogLevel.FATAL, "a" + pad, new RuntimeException("x")));
        logger.log(new ClientLogEntryImpl("Sync", ClientLogLevel.ERROR, "b" + pad, null));
        logger.log(new ClientLogEntryImpl("Sync", ClientLogLevel.WARNING, "c" + pad, null));
        logger.log(new ClientLogEntryImpl("Sync", ClientLogLevel.INFO, "d" + pad, null));
        logger.log(new ClientLogEntryImpl("Sync", ClientLogLevel.DEBUG, "e", null));
        logger.log(new ClientLogEntryImpl("Ui", ClientLogLevel.ERROR, "f", null));
        waitForWriter();

        assertEquals(2, logger.getLogFiles().size());
        // Null source and null level return all six entries, from both sources.
        assertEquals("abcdef", messages(logger.getLogEntries(null, null)));
        // ALL keeps every level but only source Sync, so "f" from Ui is dropped.
        assertEquals("abcde", messages(logger.getLogEntries("Sync", ClientLogLevel.ALL)));
        // A level filter keeps that level and the more severe ones: FATAL a, ERROR b, WARNING c.
        assertEquals("abc", messages(logger.getLogEntries("Sync", ClientLogLevel.WARNING)));
        // Null source with ERROR keeps a and b from Sync and f from Ui.
        assertEquals("abf", messages(logger.getLogEntries(null, ClientLogLevel.ERROR)));
        ClientLogEntry fatal = logger.getLogEntries("Sync", ClientLogLevel.FATAL).get(0);
        // The exception's message is written to the file and restored on reading.
        assertEquals("x", fatal.getException().getMessage());
    }
}
