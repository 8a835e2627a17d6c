/*
 * Abstracts launcher services: getters for the data cache, settings store, theme loader, request
 * policy and widget Transport, plus two factories that build Context-bound objects.
 */
package app.display;

import android.content.Context;

import com.google.android.datatransport.Transport;
import com.quabevik.aqua.launcher.app.shrunk.r_2;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsMenuListener;

public interface ServiceProvider {
    ArcStyleChangeListener getDataCache();

    r_2 getSettingsStore();

    GestureSettingsHelper getThemeLoader();

    LayoutHandler createAdapter(Context context);

    IconStorage createWidgetHost(Context context);

    AllAppsMenuListener getRequestPolicy();

    Transport getWidgetProvider();
}
