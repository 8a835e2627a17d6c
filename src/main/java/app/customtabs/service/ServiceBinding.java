/*
 * Pairs a Custom Tabs service interface with the component it was bound from; the context argument
 * is accepted but not kept.
 */
package app.customtabs.service;

import android.content.ComponentName;
import android.content.Context;

import app.customtabs.CustomTabsService;

public class ServiceBinding {

    public final CustomTabsService connection;
    public final ComponentName componentName;

    public ServiceBinding(final CustomTabsService connection, final ComponentName componentName, final Context context) {
        this.connection = connection;
        this.componentName = componentName;
    }

}
