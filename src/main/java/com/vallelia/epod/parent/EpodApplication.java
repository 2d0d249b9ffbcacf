/*
 * Sets up the app at process start and exposes both itself and the app-scoped component.
 * applyServerConfig later switches the active server, replaces its config with a freshly built one
 * and refreshes the data store.
 */
package com.vallelia.epod.parent;

import android.content.Context;

import unnamed.AppComponent;
import unnamed.AppDataStore;
import unnamed.AppInitializer;
import unnamed.BaseApplication;
import unnamed.ComponentManager;
import unnamed.FontOverride;
import unnamed.ServerConfig;

public class EpodApplication extends BaseApplication {
    private static EpodApplication instance;

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static synchronized EpodApplication getInstance() {
        return instance;
    }

    public void applyServerConfig(String activeServer) {
        AppComponent component = getAppComponent();
        component.setServer(activeServer);
        component.setServerConfig(new ServerConfig.Builder().build());
        AppDataStore.getInstance((Context) this).refresh();
    }


    public synchronized AppComponent getAppComponent() {
        return ComponentManager.getInstance().getComponent(ComponentManager.Scope.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(getApplicationContext());
        // The instance is assigned after AppInitializer.init, so getInstance still returns null
        // during that call.
        instance = this;
        FontOverride.setDefaultFont(this, "DEFAULT", "RobotoCondensed-Regular.ttf");
        // ComponentManager must be initialised before getAppComponent or applyServerConfig can
        // fetch the APP component.
        ComponentManager.init(this);
        ComponentManager.getInstance().getComponent(ComponentManager.Scope.APP);
    }

}
