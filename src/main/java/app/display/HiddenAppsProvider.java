package app.display;

import android.content.ComponentName;
import android.content.Context;

import java.util.Collection;
import java.util.List;

/**
 * Keeps the components the user hid from the app drawer.
 */
public interface HiddenAppsProvider {
    Collection<ComponentName> getHiddenComponents(Context context);

    /**
     * Stores the components found on the first load, before any app item was saved.
     */
    void saveInitialComponents(Context context, List<ComponentName> components);
}
