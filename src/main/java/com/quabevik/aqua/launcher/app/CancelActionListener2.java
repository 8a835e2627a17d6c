/*
 * Handles a dialog cancel in one of three ways chosen by kind, casting the three objects to the
 * types that kind's caller passed. Kind 0 logs the cancel of a fake item's dialog. Kind 1
 * dismisses a progress dialog, reports false and cancels its coroutine scope. Every other kind
 * logs a cancel click on the search page.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.ProgressDialog;
import app.support.CommonUtils2;
import app.quasalio.UltTracker;
import app.cache.DialogUtils;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeableItem;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlinx.coroutines.CoroutineScope;

public final class CancelActionListener2 implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The objects come first and kind last. If a kind is built with objects that don't match its
     * casts, onCancel fails with a ClassCastException.
     */
    public CancelActionListener2(Object first, Object second, Object third, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                FakeableItem $item = (FakeableItem) this.first;
                HomeActivity this$0 = (HomeActivity) this.second;
                UltConst.Key $key = (UltConst.Key) this.third;
                try {
                    // Only fake items whose data has an app component name are logged, with the
                    // package name appended to the cancel value after a colon.
                    if ($item.isFake()) {
                        FakeItemData fakeData = $item.getFakeData();
                        if (fakeData.getAppComponentName() != null) {
                            String packageName = fakeData.getAppComponentName().getPackageName();
                            UltTracker.logEventSingle(this$0, UltConst.PageType.HOMESCREEN, UltConst.EventName.FAKE_DLG, $key.getValue(), UltConst.Slk.CANCEL + ":" + packageName);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the fake data lookup or the logging is caught here rather
                    // than propagating out of onCancel.
                    LauncherApplication.HomeSettingsHelper.requireInstance();
                }
                return;
            case 1:
                ProgressDialog $progressDialog = (ProgressDialog) this.first;
                ResultCallback $callback = (ResultCallback) this.second;
                CoroutineScope $scope = (CoroutineScope) this.third;
                // The dialog is dismissed and the callback is told false before the scope is
                // cancelled.
                DialogUtils.dismissDialog($progressDialog);
                $callback.onSuccess(Boolean.FALSE);
                CommonUtils2.cancelScope($scope, null, 1);
                return;
            default:
                Context $context = (Context) this.first;
                UltConst.Sec $sec = (UltConst.Sec) this.second;
                UltConst.Slk $cancelSlk = (UltConst.Slk) this.third;
                UltTracker.logClickWithDefaults($context, UltConst.PageType.YAHOO_SEARCH, $sec, $cancelSlk, null, 16);
                return;
        }
    }
}
