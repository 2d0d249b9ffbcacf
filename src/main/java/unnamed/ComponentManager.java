/*
 * Keeps one process-wide instance, replaced on each init call, and getInstance returns null until
 * init has run. getComponent lazily creates one AppComponent per scope and returns that same one
 * afterwards.
 */
package unnamed;

import android.app.Application;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the app's components by scope; init is called once from the application's onCreate.
 */
public class ComponentManager {
    private static ComponentManager instance;

    private final Application application;
    private final Map<Scope, AppComponent> components = new EnumMap<Scope, AppComponent>(Scope.class);

    public enum Scope {
        APP
    }

    private ComponentManager(Application application) {
        this.application = application;
    }

    public static synchronized void init(Application application) {
        instance = new ComponentManager(application);
    }

    public static synchronized ComponentManager getInstance() {
        return instance;
    }

    public synchronized AppComponent getComponent(Scope scope) {
        AppComponent component = components.get(scope);
        // Created under the instance lock, so two threads asking for one scope get one component.
        if (component == null) {
            component = new AppComponent();
            components.put(scope, component);
        }
        return component;
    }
}
