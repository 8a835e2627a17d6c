/*
 * Adapts an AppPreferenceListActivity to the LauncherPopupListener type by holding a reference to
 * it, and adds no behaviour of its own.
 */
package app.quatalio;

import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.app.view.LauncherPopupListener;

public class AppPreferenceActivityHolder implements LauncherPopupListener {

    public final AppPreferenceListActivity activity;

    public AppPreferenceActivityHolder(AppPreferenceListActivity activity) {
        this.activity = activity;
    }
}
