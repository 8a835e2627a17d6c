/*
 * Serves two roles, chosen by which interface calls it, with owner cast to a different type in
 * each. As a UI-thread task it captures the workspace of a ScreenshotProvider owner. As a value
 * consumer it opens the widget chooser for a WidgetBindRetryer owner. The id goes to
 * captureWorkspace in the first role and becomes the appWidgetId extra in the second.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType;
import com.quabevik.common.util.RunOnUISync.ExecuteOnUIThreadRunnable;

import app.function.ValueConsumer;
import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.kisekae.appwidget.service.WidgetBindRetryer;

public final class WidgetChooserAction implements ExecuteOnUIThreadRunnable, ValueConsumer {

    public final Object owner;
    public final int id;


    public WidgetChooserAction(Object owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public Object onExecuteUIThread() {         // ExecuteOnUIThreadRunnable
        FenreVioHolder.ScreenshotProvider provider = (FenreVioHolder.ScreenshotProvider) owner;
        return FenrevioSnapshots.captureWorkspace(provider.workspaceView, id, 0.3f, true, false, false, true);
    }

    @Override
    public void accept(Object value) {          // ValueConsumer
        // An owner that is not a WidgetBindRetryer makes this cast throw ClassCastException, just
        // as a non-ScreenshotProvider does in onExecuteUIThread.
        WidgetBindRetryer retryer = (WidgetBindRetryer) owner;
        int id = this.id;
        String name = (String) value;
        Context context = retryer.view.getContext();                  // context 上下文
        Context viewContext = retryer.view.getContext();
        // A null name becomes "" before it is passed to findByType.
        if (name == null) {
            name = "";
        }
        // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that context
        // is not an Activity.
        Intent intent = new Intent(viewContext, AllWidgetActivity.class)
                .putExtra("IS_CHOOSER", true)
                .putExtra("appWidgetId", id)
                .putExtra("WIDGET_TYPE", AppWidgetListType.Companion.findByType(name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
