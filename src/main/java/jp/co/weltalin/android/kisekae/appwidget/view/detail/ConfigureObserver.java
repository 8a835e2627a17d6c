/*
 * Observes single-use widget URI events. For each URI it can take, it logs an edit click and opens
 * the widget configure screen from the detail fragment with request code 12, so the result returns
 * to that fragment rather than to the activity.
 */
package jp.co.weltalin.android.kisekae.appwidget.view.detail;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.quabevik.appwidget.AppWidgetConfigureActivity;

import logging.AppWidgetLogger;

import jp.co.weltalin.android.ult.UltConst;

import oneshot.SingleUseValue;

import app.quasalio.UltTracker;

public final class ConfigureObserver implements Observer {
    public final AppWidgetLogger logger;
    public final View view;
    public final DetailAppWidgetListFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        View view = this.view;
        SingleUseValue singleUseValue = (SingleUseValue) obj;
        if (singleUseValue != null) {
            // A null event, or a null from take, ends handling without logging or launching
            // anything.
            String widgetUri = (String) singleUseValue.take();
            if (widgetUri != null) {
                Context context = view.getContext();
                UltTracker.logClickWithDefaults(context, AppWidgetLogger.pageType, AppWidgetLogger.sec, UltConst.Slk.EDIT, null, 16);
                // The intent is built from the observed view's context, but startActivityForResult
                // is called on the fragment so the result is routed back to it.
                fragment.startActivityForResult(AppWidgetConfigureActivity.ConfigIntentFactory.createIntent(view.getContext(), widgetUri), 12);
            }
        }
    }

    public ConfigureObserver(AppWidgetLogger appWidgetLogger, View view, DetailAppWidgetListFragment detailAppWidgetListFragment) {
        this.logger = appWidgetLogger;
        this.view = view;
        this.fragment = detailAppWidgetListFragment;
    }
}
