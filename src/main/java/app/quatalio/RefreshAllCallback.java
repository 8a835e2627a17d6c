/*
 * Handles a finished resolution for the app preference list. The resolved list is stored only if
 * the activity currently loads no items; then the list is rebuilt from the store and the progress
 * bar is swapped for the list view. The updated flag is ignored.
 */
package app.quatalio;

import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.model.dao.ObvaTorPrefsDao;

import java.util.List;

public final class RefreshAllCallback implements ResolveCallback {
    public final AppPreferenceListActivity activity;

    public RefreshAllCallback(AppPreferenceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResolved(boolean updated, List allApps) {
        AppPreferenceListActivity activity = this.activity;
        int defaultValue = AppPreferenceListActivity.DEFAULT_VALUE;
        List<AppMatchItem> oldApps = activity.loadApplications();

        if (oldApps.size() == 0) {
            ObvaTorPrefsDao dao = LauncherApplication.getInstance2().getObvaTorPrefsDao();
            dao.refreshAll(allApps);
        }

        // Reloading after the conditional store means the screen shows the seeded items on first
        // use and the previously stored items otherwise.
        activity.buildPreferenceList(activity.loadApplications());
        activity.getLoadingProgressBar().setVisibility(View.GONE);
        activity.getListView().setVisibility(View.VISIBLE);
    }
}
