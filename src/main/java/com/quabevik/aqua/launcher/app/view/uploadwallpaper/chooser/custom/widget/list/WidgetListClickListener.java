/*
 * One click listener serves three unrelated screens, and kind, set at construction, picks which
 * one. Kind 0 reports a tapped widget and its shown image to the list adapter. Kind 1 logs a
 * create click and opens widget configuration from the detail list fragment. Any other kind hands
 * a line share to the referral dialog. owner, payload and view are stored untyped and cast per
 * kind on each click, so arguments that don't match the kind fail with a ClassCastException only
 * when clicked.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget;

import kotlin.jvm.internal.Intrinsics;

import jp.co.weltalin.android.kisekae.appwidget.view.detail.DetailAppWidgetListFragment;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import jp.co.weltalin.android.ult.UltConst;

import logging.AppWidgetLogger;

import app.quasalio.UltTracker;

public final class WidgetListClickListener implements View.OnClickListener {
    /**
     * 0 and 1 have their own branches, and every other value falls to the default.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object view;

    /**
     * Arguments must match kind: (adapter, widget, ImageView) for 0, (logger, detail fragment,
     * View) for 1, and (referral dialog, String, View) otherwise.
     */
    public WidgetListClickListener(Object owner, Object payload, View view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AppWidgetListAdapter appWidgetListAdapter = (AppWidgetListAdapter) owner;
                AppWidget appWidget = (AppWidget) payload;
                ImageView imageView = (ImageView) this.view;
                Intrinsics.checkNotNullParameter(appWidgetListAdapter, "this$0");
                Intrinsics.checkNotNullParameter(appWidget, "$item");
                // The drawable currently shown in the row's image view goes along with the widget,
                // so the receiver gets the preview exactly as displayed.
                appWidgetListAdapter.onWidgetSelected.invoke(appWidget, imageView.getDrawable());
                break;
            case 1:
                AppWidgetLogger appWidgetLogger = (AppWidgetLogger) owner;
                DetailAppWidgetListFragment detailAppWidgetListFragment = (DetailAppWidgetListFragment) payload;
                View view2 = (View) this.view;
                DetailAppWidgetListFragment.Companion companion = DetailAppWidgetListFragment.companion;
                Intrinsics.checkNotNullParameter(appWidgetLogger, "$logger");
                Intrinsics.checkNotNullParameter(detailAppWidgetListFragment, "this$0");
                Intrinsics.checkNotNullParameter(view2, "$view");
                // The click log uses the clicked view's Context, while the intent below uses the
                // stored view's Context.
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "it.context");
                // pageType and sec are read as static fields of AppWidgetLogger, so the logger
                // instance is only null-checked above.
                UltTracker.logClickWithDefaults(context, AppWidgetLogger.pageType, AppWidgetLogger.sec, UltConst.Slk.CREATE, null, 16);
                AppWidgetConfigureActivity.ConfigIntentFactory configIntentFactory = AppWidgetConfigureActivity.ConfigIntentFactory;
                Context context2 = view2.getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "view.context");
                // The configuration result returns to the detail fragment under request code 12.
                detailAppWidgetListFragment.startActivityForResult(configIntentFactory.createIntent(context2, null), 12);
                break;
            default:
                // Every kind other than 0 and 1 ends here: the line share of the link, anchored
                // at the stored view.
                ((ReferralDialogFragment) owner).onLineClicked((String) payload, (View) this.view);
                break;
        }
    }
}
