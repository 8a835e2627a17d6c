package app.customtabs.service;

import android.content.ComponentName;
import android.content.Context;

import app.customtabs.CustomTabsService;

/**
 * Pairs the connected service interface, which is null for a null binder, with the component name
 * it was bound under.
 */
public class ServiceBinding {

    public final CustomTabsService connection;
    public final ComponentName componentName;

    public ServiceBinding(final CustomTabsService paramICustomTabsService, final ComponentName paramComponentName, final Context paramContext) {
        this.connection = paramICustomTabsService;
        this.componentName = paramComponentName;
    }

}
