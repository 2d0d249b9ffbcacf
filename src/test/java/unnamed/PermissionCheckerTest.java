package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Granted (0), denied (-1), and granted but its app op not allowed (-2). */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void answersAsTheContextsPermissionsSay() {
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric grants nothing by default, so the result is -1.
        assertEquals(-1, PermissionChecker.checkPermission(context, Manifest.permission.CAMERA));

        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, PermissionChecker.checkPermission(context, Manifest.permission.CAMERA));

        // The app op is set for this app's own uid and package. Ignoring it turns a granted
        // permission into -2.
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertEquals(-2, PermissionChecker.checkPermission(context, Manifest.permission.CAMERA));
    }
}
