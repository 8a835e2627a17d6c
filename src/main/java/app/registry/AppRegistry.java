package app.registry;

import app.model.AppEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The apps registered to hear cross-app JSON, by id; instance is null until one is set up. */
public class AppRegistry {
    public static AppRegistry instance;

    private final Map<String, AppEntry> apps = new LinkedHashMap<>();

    public synchronized Collection<AppEntry> getApps() {
        return new ArrayList<>(apps.values());
    }
}
