package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;

/**
 * <p>This class provide convenience methods for checking whether a package has
 * a given permission and if apps are associated with the given permission.
 */
public final class PermissionChecker {

    /**
     * Checks whether a given package in a UID and PID has a given permission
     * and whether the app op that is associated with this permission is allowed
     * for that package.
     *
     * @param context    Context for accessing resources.
     * @param permission The permission to check.
     * @return The permission check result which is either 0 (granted),
     * -1 (hard denied) or -2 (soft denied).
     */
    public static int checkPermission(Context context, String permission) {
        return checkPermissionForUid(context, permission, Process.myPid(),
                Process.myUid(), context.getPackageName());
    }

    /**
     * Checks whether a given package in a UID and PID has a given permission
     * and whether the app op that is associated with this permission is allowed
     * for that package.
     *
     * @param context    Context for accessing resources.
     * @param permission The permission to check.
     * @param pid        The process id for which to check.
     * @param uid        The uid for which to check.
     * @param packageName The package name for which to check. If null the
     *     the first package for the calling UID will be used.
     * @return The permission check result which is either 0 (granted),
     * -1 (hard denied) or -2 (soft denied).
     */
    public static int checkPermissionForUid(Context context, String permission,
                                            int pid, int uid, String packageName) {
        // check if the package has the permission
        if (context.checkPermission(permission, pid, uid)
                == PackageManager.PERMISSION_DENIED) {
            // A denied permission is reported before any app-op check.
            return -1;
        }

        // check if the op that backs up the permission is denied
        String appOp = AppOpsManagerCompat.permissionToOp(permission);
        if (appOp == null) {
            // Permissions with no matching app op count as granted after the first check.
            return 0;
        }

        // if we don't know the package name, look it up
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return -1;
            }
            // With several packages sharing the UID, only the first is checked.
            packageName = packageNames[0];
        }

        // check if the op is allowed
        int mode = AppOpsManagerCompat.noteProxyOp(context, appOp, packageName);
        if (mode != AppOpsManager.MODE_ALLOWED) {
            // Any mode other than allowed, including ignored or default, gives -2.
            return -2;
        }

        return 0;
    }
}
