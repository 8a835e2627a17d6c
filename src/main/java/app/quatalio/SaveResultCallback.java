/*
 * Stores the resolved list unconditionally, which also stamps the update time, then rebuilds the
 * app preference list from the store and swaps the progress bar for the list view. Unlike
 * RefreshAllCallback, it overwrites existing items, and the force flag is ignored.
 */
package app.quatalio;

import android.view.View;

import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;

import java.util.List;
import java.util.Objects;

public final class SaveResultCallback implements ResolveCallback {
    public final AppPreferenceListActivity activity;

    public SaveResultCallback(AppPreferenceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResolved(boolean force, List allList) {
        AppPreferenceListActivity activity = this.activity;
        int defaultValue = AppPreferenceListActivity.DEFAULT_VALUE;
        Objects.requireNonNull(activity);
        ObvaTorHelper.saveMatchingItems(activity, allList);
        activity.buildPreferenceList(activity.loadApplications());
        activity.getLoadingProgressBar().setVisibility(View.GONE);
        activity.getListView().setVisibility(View.VISIBLE);
    }
}
