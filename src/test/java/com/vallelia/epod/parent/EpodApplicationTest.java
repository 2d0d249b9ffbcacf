package com.vallelia.epod.parent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpodApplicationTest {

    @Test
    public void startBuildsTheManifestApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EpodApplication);
        assertSame(app, EpodApplication.getInstance());
        assertNotNull(EpodApplication.getInstance().getAppComponent());
    }
}
