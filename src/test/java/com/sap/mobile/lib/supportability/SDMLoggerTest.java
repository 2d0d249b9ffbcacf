/*
 * Runs SDMLogger through a filter-then-round-trip check. With the level at INFO it logs five kept
 * entries and one dropped one, and looks at the caller found on the stack or given explicitly. It
 * then writes the log out, reads it into a new SDMLogger and compares the entries field by field.
 */
package com.sap.mobile.lib.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDMLoggerTest {

    @Test
    public void logsAtOrAboveTheLevelWritesAndReadsBack() throws Exception {
        SDMLogger logger = new SDMLogger();
        logger.setLogLevel(4);
        // DEBUG is below the INFO level set above, so this is the only entry dropped.
        logger.d("T", "dropped");
        logger.i("T", "kept info");
        logger.e("T", "kept error", new Exception("boom"));
        logger.w("T", new IllegalStateException("no message"));
        // The explicit caller replaces the one found on the stack, and wtf entries are stored with
        // priority 8.
        logger.wtf("T", "fatal", "Caller:x");
        logger.e("T", "two\nlines", new Exception("off\r\nline"));

        Vector<SDMLogger.LogEntry> all = logger.getLogElements(1);
        assertEquals(5, all.size());
        // At priority 6 and up, only the two e entries and the wtf entry at 8 remain.
        assertEquals(3, logger.getLogElements(6).size());
        // the caller found from the stack is the calling method, not "null (...)"
        assertTrue(all.get(0).caller, all.get(0).caller.startsWith(" (" + SDMLoggerTest.class.getName()));
        assertEquals("Caller:x", all.get(3).caller);

        StringWriter out = new StringWriter();
        BufferedWriter bw = new BufferedWriter(out);
        logger.write(bw);
        bw.flush();

        SDMLogger copy = new SDMLogger();
        copy.read(new BufferedReader(new StringReader(out.toString())));
        Vector<SDMLogger.LogEntry> read = copy.getLogElements(1);
        assertEquals(5, read.size());
        // For the first four entries, priority, time, tag and caller must match exactly after the
        // round trip. The fifth is checked below for its rewritten line breaks.
        for (int i = 0; i < 4; i++) {
            assertEquals(all.get(i).priority, read.get(i).priority);
            assertEquals(all.get(i).when, read.get(i).when);
            assertEquals(all.get(i).tag, read.get(i).tag);
            assertEquals(all.get(i).caller, read.get(i).caller);
        }
        assertEquals("kept info", read.get(0).message);
        assertEquals("boom", read.get(1).ex.getMessage());
        // an entry without a message is written as an empty line
        assertEquals("", read.get(2).message);
        assertEquals("no message", read.get(2).ex.getMessage());
        assertEquals(8, read.get(3).priority);
        // a line break inside a field is read back as a space
        assertEquals("two lines", read.get(4).message);
        assertEquals("off line", read.get(4).ex.getMessage());
    }
}
