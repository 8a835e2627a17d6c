/*
 * Handles EditorView dialog buttons by kind: saving the widget, dismissing the dialog with the
 * drawer, or deleting the widget. Saving and deleting both remove live widgets bound to
 * previewTitle and then return to the widget list when a configure activity is attached. Deleting
 * removes the stored file and its database row, and logs any failure instead of passing it on.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.content.DialogInterface;

import logging.ErrorLogger;
import app.quasalio.UltTracker;
import app.quasalio.WidgetPageLinks;
import app.widget2.WidgetConfigDao;
import app.widget2.WidgetMetaData;
import app.widget3.WidgetFiles;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.common.util.file.FileUtils;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.jvm.internal.Intrinsics;

public final class EditorDialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * 0 saves, 1 dismisses, and any other value deletes.
     */
    public final int kind;
    public final EditorView this$0;

    public EditorDialogButtonListener(EditorView editorView, int kind) {
        this.kind = kind;
        this.this$0 = editorView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.kind) {
            case 0:
                EditorView this$0 = this.this$0;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Context pageContext = this$0.getContext();
                Intrinsics.checkNotNullExpressionValue(pageContext, "context");
                UltTracker.logEventSlk(new WidgetPageLinks(pageContext).context, UltConst.PageType.WIDGET_KISEKAE, UltConst.EventName.MAKE_WIDGET, UltConst.Key.MAKE, UltConst.Slk.OK);
                // Runs before saveWidgetConfig, so any change confirmAddObjects makes to
                // widgetData is what gets saved.
                this$0.confirmAddObjects();
                AppWidgetConfigureActivity appWidgetConfigureActivity = this$0.configureActivity;
                if (appWidgetConfigureActivity != null) {
                    appWidgetConfigureActivity.saveWidgetConfig(this$0.previewTitle, this$0.widgetData);
                }
                // Runs even without a configure activity, unlike the save step and the return step
                // around it.
                AppWidgetHelper.getInstance(this$0.getContext()).removeWidgetsForUri(this$0.getContext(), this$0.previewTitle);
                AppWidgetConfigureActivity appWidgetConfigureActivity2 = this$0.configureActivity;
                if (appWidgetConfigureActivity2 != null) {
                    appWidgetConfigureActivity2.returnToWidgetList();
                    return;
                }
                return;
            case 1:
                EditorView this$02 = this.this$0;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                // The dialog is dismissed first, then the editor drawer is hidden.
                dialog.dismiss();
                this$02.hideDrawer();
                return;
            default:
                EditorView this$03 = this.this$0;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                WidgetEditTrackingConstants widgetEditTrackingConstants = this$03.analytics;
                Context context = this$03.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                Objects.requireNonNull(widgetEditTrackingConstants);
                // The delete click is logged before any deletion is attempted, so it is recorded
                // even if the deletion fails.
                UltTracker.logClickWithDefaults(context, WidgetEditTrackingConstants.WIDGET_EDIT_PAGE_TYPE, WidgetEditTrackingConstants.WIDGET_CREATE_SEC, UltConst.Slk.DELETE, null, 16);
                AppWidgetConfigureActivity appWidgetConfigureActivity3 = this$03.configureActivity;
                if (appWidgetConfigureActivity3 != null) {
                    String uri = this$03.previewTitle;
                    WidgetConfigDao database = AppWidgetHelper.getInstance(appWidgetConfigureActivity3).getWidgetStore();
                    WidgetMetaData metaData;
                    // With no previewTitle, no metadata is looked up. The file lookup below still
                    // runs with a null uri.
                    if (uri != null) {
                        metaData = database.findByUri(uri);
                    } else {
                        metaData = null;
                    }
                    WidgetFiles widgetFiles = AppWidgetHelper.getInstance(appWidgetConfigureActivity3).getRepository();
                    try {
                        // If deleting the file throws, the database row is left in place. The
                        // error is logged and the flow goes on to remove widgets and return.
                        FileUtils.deleteFile(widgetFiles.findStore(uri).getFile(uri));
                        if (metaData != null) {
                            String savedUri = metaData.uri;
                            // The row is deleted by the uri stored in the metadata, and only when
                            // a row was found for previewTitle.
                            if (savedUri != null) {
                                database.deleteByUri(savedUri);
                            }
                        }
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                }
                // Runs whether or not the file and row deletion succeeded.
                AppWidgetHelper.getInstance(this$03.configureActivity).removeWidgetsForUri(this$03.getContext(), this$03.previewTitle);
                AppWidgetConfigureActivity appWidgetConfigureActivity4 = this$03.configureActivity;
                if (appWidgetConfigureActivity4 != null) {
                    appWidgetConfigureActivity4.returnToWidgetList();
                    return;
                }
                return;
        }
    }
}
