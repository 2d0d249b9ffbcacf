package unnamed;

import android.content.Context;

/**
 * Sets up the app's settings at start; called by EpodApplication.onCreate before getInstance is set,
 * so it uses only the context it is given.
 */
public class AppInitializer {

    public static void init(Context context) {
        // The server is selected first, so initSdk runs with the mode already chosen.
        ServiceConfig.selectServerByMode();
        ServiceConfig.initSdk(context);
    }
}
