/*
 * Finishes a load-more request. On error or completion it removes the loading row and clears
 * loadingMore so another load can start. On completion it also appends the loaded items to the
 * adapter and refreshes the list.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import java.util.List;
import java.util.Map;

import app.cache.SequentialWorkExecuter;

public class LoadFenrevioCallback implements SequentialWorkExecuter.WorkListener {

    public final FenrevioTimelineActivity activity;

    public LoadFenrevioCallback(FenrevioTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable throwable) {
        FenrevioTimelineActivity.removeLoadingItem(activity);
        activity.loadingMore = false;
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState result) {
        FenrevioTimelineActivity.removeLoadingItem(activity);
        Map results = result.results;
        List itemResults =
                (List) (results == null ? null : results.get("key_dl_fenrevio_result"));
        // New items are read under "key_dl_fenrevio_result" and appended, then the list is
        // refreshed.
        activity.adapter.items.addAll(itemResults);
        activity.adapter.notifyDataSetChanged();
        // The flag is cleared only after the list has been updated.
        activity.loadingMore = false;
    }
}
