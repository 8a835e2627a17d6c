/*
 * Shows a placeholder widget item as a dialog with a preview image, a title, a store button and a
 * delete button. The constructor clears the sender and logs a tracking page view, using the widget
 * log's page type and logs. setTitle and showInfo both write into the title view. Item lists and
 * the loading state are ignored.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.FakeableItem;

import java.util.List;
import java.util.Objects;

import app.ui.click.ButtonClickListener;
import apps.loader.AppEntry;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.FakeOtherWidgetLog;
import app.quasalio.UltTracker;

public class BriroZoWidgetDialog extends BriroZoDialog {
    public static final int INIT_MARKER;

    public ImageView previewView;
    public TextView titleView;
    public FakeOtherWidgetLog ultTracker;

    static {
        INIT_MARKER = 0;
    }

    public BriroZoWidgetDialog(Context context, FakeableItem fakeable, boolean addShowButton) {
        super(context, fakeable, addShowButton);

        FakeOtherWidgetLog widgetLog = new FakeOtherWidgetLog(context);
        ultTracker = widgetLog;
        Objects.requireNonNull(widgetLog);
        UltConst.PageType pageType = FakeOtherWidgetLog.Companion.getPageType();
        // The sender for this page type is cleared before the view is logged, in the same order as
        // in the app dialog.
        UltTracker.clearSender(pageType);
        UltTracker tracker = UltTracker.INSTANCE;
        UltTracker.logView(context, pageType, widgetLog.getLogs());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fake_resolve_widget_dialog;
    }

    @Override
    public void setIcon(Drawable icon) {
        previewView.setImageDrawable(icon);
    }

    @Override
    public void initViews() {
        // These fields must be looked up here before setIcon, setTitle or showInfo is called,
        // because those methods dereference them directly.
        titleView = (TextView)findViewById(R.id.fake_resolve_app_name);
        previewView = (ImageView)findViewById(R.id.fake_resolve_app_preview);
        // Both listeners are built with kind 7. Each listener class maps that kind to its own
        // action on this dialog.
        findViewById(R.id.fake_resolve_show_market).setOnClickListener(new ViewClickDispatcher(this, 7));
        titleView.setSelected(true);
        findViewById(R.id.delete_item).setOnClickListener(new ButtonClickListener(this, 7));
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setItems(List<AppEntry> items) { }

    @Override
    public void showLoading() { }

    @Override
    public void showInfo(GooglePlayAppInfoCache.GooglePlayAppInfo appInfo) {
        titleView.setText(appInfo.getTitle());
    }
}
