/*
 * Checks that Robolectric starts the manifest's EpodApplication and that getInstance returns that
 * same object. It also checks that startup selected server mode "PD" on port 443 and built a
 * ServiceConfig request manager.
 */
package com.vallelia.epod.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ServiceConfig;

@RunWith(RobolectricTestRunner.class)
public class EpodApplicationTest {

    @Test
    public void startBuildsTheManifestApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EpodApplication);
        // assertSame requires the identical instance, not just an equal one.
        assertSame(app, EpodApplication.getInstance());
        // the start picks the production server and builds the request manager for it
        assertEquals("PD", ServiceConfig.serverMode);
        assertEquals(443, ServiceConfig.serverPort);
        assertNotNull(ServiceConfig.requestManager);
    }
}
