/*
 * Opens the widget configuration screen from the widget list. A click builds the configuration
 * intent with the add area's Context and a null second argument, and starts it from the list
 * fragment for a result under request code 29.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quabevik.appwidget.AppWidgetConfigureActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AddWidgetClickListener implements View.OnClickListener {
    public final AppWidgetListFragment fragment;
    public final View addButtonArea;

    @Override
    public final void onClick(View view) {
        Fragment fragment2 = fragment;
        View view2 = addButtonArea;
        AppWidgetListFragment.Companion companion = AppWidgetListFragment.Companion;
        Intrinsics.checkNotNullParameter(fragment2, "this$0");
        AppWidgetConfigureActivity.ConfigIntentFactory configIntentFactory = AppWidgetConfigureActivity.ConfigIntentFactory;
        Context context = view2.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "addButtonArea.context");
        // The outcome comes back to this fragment's result handling under request code 29, so the
        // code checked there has to match this one.
        fragment2.startActivityForResult(configIntentFactory.createIntent(context, null), 29);
    }

    public AddWidgetClickListener(AppWidgetListFragment fragment, View addButtonArea) {
        this.fragment = fragment;
        this.addButtonArea = addButtonArea;
    }
}
