package unnamed;

import android.content.Context;

/**
 * The app's data store, one per application.
 */
public class AppDataStore {
    private static AppDataStore instance;

    private final Context context;

    private AppDataStore(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept. Contexts passed on later calls are ignored.
     */
    public static synchronized AppDataStore getInstance(Context context) {
        if (instance == null) {
            // Holds the application context rather than the caller's, so the singleton does not
            // keep a screen alive.
            instance = new AppDataStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reloads the store after a change of server.
     */
    public void refresh() {
        // The cached service document and schema are dropped before init runs again for the new
        // server.
        ServiceConfig.serviceDocument = null;
        ServiceConfig.schema = null;
        AppInitializer.init(context);
    }
}
