/*
 * Tests PerformanceAgentImpl. start must bind one service connection, have PhoneStateService
 * declared, and register a BatteryReceiver. Intervals are then started and stopped after disable,
 * and their header and row text is read back through Reportable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PerformanceAgentTest {

    @Test
    public void intervalsGiveHeaderAndRowWithTheirReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PerformanceAgent agent = PerformanceAgentImpl.getInstance();
        agent.start(app);
        // Exactly one connection is bound after start.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // getServiceInfo throws if PhoneStateService is not declared, which fails the test.
        app.getPackageManager().getServiceInfo(new ComponentName(app, PhoneStateService.class), 0);
        boolean battery = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            battery |= receiver.getBroadcastReceiver() instanceof BatteryReceiver;
        }
        assertTrue(battery);

        // Intervals are still recorded after disable, because both named intervals are found
        // below.
        agent.disable();
        agent.startInterval("upload", OperationType.HttpRequest);
        agent.startInterval("screen", OperationType.EndToEnd);
        agent.stopInterval("upload");
        agent.stopInterval("screen");
        // Stopping a name that was never started does not throw, and getInterval then returns null
        // for it.
        agent.stopInterval("unknown");

        Reportable upload = agent.getInterval("upload");
        // The HttpRequest header lists ten fields, each followed by ";", so its row splits into
        // ten values.
        assertEquals("NAME;ELAPSED_TIME;CPU_TIME;START_TIMESTAMP;STOP_TIMESTAMP;TRAFFIC_SENT;TRAFFIC_RECEIVED;"
                + "PACKETS_SENT;PACKETS_RECEIVED;TRAFFIC_TOTAL;", upload.toHeader());
        String[] row = upload.toRow().split(";");
        assertEquals("upload", row[0]);
        // Index 3 is START_TIMESTAMP and index 4 is STOP_TIMESTAMP, so the stop time must not be
        // earlier than the start time.
        assertTrue(Long.parseLong(row[4]) >= Long.parseLong(row[3]));
        assertEquals(10, row.length);

        Reportable screen = agent.getInterval("screen");
        // An EndToEnd interval puts the two memory columns first, and both read 0 here.
        assertTrue(screen.toHeader().startsWith("NAME;MEMORY_MAX;MEMORY_ALLOCATED;ELAPSED_TIME;"));
        assertTrue(screen.toRow().startsWith("screen;0;0;"));
        assertNull(agent.getInterval("unknown"));
    }
}
