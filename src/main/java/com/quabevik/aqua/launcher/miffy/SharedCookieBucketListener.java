/*
 * Serves two callbacks on one context. A received bucket id is stored and logged for the tutorial
 * default-setting OS10 experiment. A newly saved shared cookie triggers a debug log and a sync
 * with the packages that share this app's signature.
 */
package com.quabevik.aqua.launcher.miffy;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import jp.co.weltalin.android.customlog.CustomLogUtils;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.customlogpv.YJPvSharedBCookieListener;
import app.quasalio.UltTracker;

public final class SharedCookieBucketListener implements BucketIdListener, YJPvSharedBCookieListener {
    public final Context context;

    public SharedCookieBucketListener(Context contextArg) {
        context = contextArg;
    }

    @Override
    public void onBucketIdReceived(String bucketId) {
        Context context = this.context;
        LauncherPrefsKeys.tutorialDefaultSettingOs10BucketId.setValue(context, bucketId);
        ExperimentId experimentId = ExperimentId.TUTORIAL_DEFAULT_SETTING_OS10;
        UltTracker.logEventSingle(context, experimentId.getPageType(), experimentId.getEventName(), UltConst.Key.AB_BKT.getValue(), bucketId);
    }

    @Override
    public void sharedBCookieSaved(String sharedCookie, long timestamp) {
        Context context = this.context;
        CustomLogUtils.logDebug("Issued a new AppSharedId: " + sharedCookie + " Timestamp: " + timestamp);
        // Locking on CustomLogUtils.class keeps concurrent syncs from this listener from
        // overlapping. It also excludes any other code that holds the same class lock.
        synchronized (CustomLogUtils.class) {
            CustomLogUtils.syncSharedBCookie(context, CustomLogUtils.getSameSignaturePackages(context));
        }
    }
}
