package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;


import java.util.List;
import java.util.Objects;

import app.servicenotice.BadgeUtils;
import app.changer.DeviceAppAdapter;
import app.ult.tracking.AppChangerTracking;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import oneshot.SingleUseValue;
import app.quasalio.UltTracker;

/**
 * One Observer shared by two sources, chosen by mode (0: AllAppsRecyclerView's item list, 1:
 * DeviceAppAdapter's cancel event). first, second and the observed value must match the types cast
 * in that branch.
 */
public final class LoadObserver implements Observer {
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final void onChanged(Object obj) {
        switch(this.mode) {
            case 0:
                AllAppsRecyclerView recyclerView = (AllAppsRecyclerView)this.first;
                Context context = (Context)this.second;
                List list = (List)obj;
                Intrinsics.checkNotNullParameter(recyclerView, "this$0");
                Intrinsics.checkNotNullParameter(context, "$context");

                AppsRecyclerAdapter appsAdapter = recyclerView.getAppDrawerAdapter();
                if (appsAdapter != null) {
                    // A null list keeps the current items but still refreshes the adapter. The
                    // badge update runs either way.
                    if (list != null) {
                        appsAdapter.getItems().clear();
                        appsAdapter.getItems().addAll(list);
                    }

                    appsAdapter.notifyDataSetChanged();
                }

                BadgeUtils.updateBadgeCount(context, 4);
                return;
            case 1:
                DeviceAppAdapter deviceAppAdapter = (DeviceAppAdapter)first;
                final FragmentActivity activity = (FragmentActivity)second;
                SingleUseValue event = (SingleUseValue)obj;

                Intrinsics.checkNotNullParameter(deviceAppAdapter, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");

                // When take() returns null there is nothing to log.
                Unit content = (Unit)event.take();
                if (content != null) {
                    Objects.requireNonNull(deviceAppAdapter.getTracker());
                    UltTracker.logClickWithDefaults(activity, AppChangerTracking.INSTANCE.getPageType(), AppChangerTracking.INSTANCE.getSec(), UltConst.Slk.CANCEL, null, 16);
                }

                return;
            default:
                // The gallery-folder branch of this merged observer is left out: no code creates it
                // with another mode, and its reload task exists nowhere in this tree.
                return;
        }
    }

    public LoadObserver(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }
}
