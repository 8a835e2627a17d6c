/*
 * Handles a received bucket id for one of three experiments, chosen by kind. The id is first saved
 * to that experiment's launcher preference. It is then logged as a single event using the
 * experiment's page type and event name, with the AB_BKT key.
 */
package com.quabevik.aqua.launcher.miffy;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

/**
 * kind picks the experiment: 0 is the initial app drawer scroll, 4 the initial app importing, any
 * other value is the browser suggestion.
 */
public final class InitialBucketListener implements BucketIdListener {
    public final int kind;
    public final Context context;

    public InitialBucketListener(Context contextObj, int kindInt) {
        kind = kindInt;
        context = contextObj;
    }

    @Override
    public final void onBucketIdReceived(String bucketId) {
        // Only 0 and 4 are matched exactly; every other value, including 1 to 3, goes to the
        // browser suggestion branch.
        switch (kind) {
            case 0: {
                Context appContext = this.context;
                // Saving before logging means the bucket id is already stored if the logging call
                // throws.
                LauncherPrefsKeys.initialAppDrawerScrollBucketId.setValue(appContext, bucketId);
                ExperimentId experimentId = ExperimentId.INITIAL_APP_DRAWER_SCROLL;
                // The bucket id is the event's only value, so bucket "b" is logged as AB_BKT =
                // "b".
                UltTracker.logEventSingle(appContext, experimentId.getPageType(), experimentId.getEventName(), UltConst.Key.AB_BKT.getValue(), bucketId);
                return;
            }
            case 4: {
                Context appContext = this.context;
                LauncherPrefsKeys.INITIAL_APP_IMPORTING_BUCKET_ID.setValue(appContext, bucketId);
                ExperimentId experimentId = ExperimentId.INITIAL_APP_IMPORTING;
                UltTracker.logEventSingle(appContext, experimentId.getPageType(), experimentId.getEventName(), UltConst.Key.AB_BKT.getValue(), bucketId);
                return;
            }
            default: {
                Context appContext = this.context;
                LauncherPrefsKeys.yahooBrowserSuggestionBucketId.setValue(appContext, bucketId);
                ExperimentId experimentId = ExperimentId.YAHOO_BROWSER_SUGGESTION;
                UltTracker.logEventSingle(appContext, experimentId.getPageType(), experimentId.getEventName(), UltConst.Key.AB_BKT.getValue(), bucketId);
                return;
            }
        }
    }
}
