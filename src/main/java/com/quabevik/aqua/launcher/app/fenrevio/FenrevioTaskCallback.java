/*
 * Listens for the end of the work chain that merges a fenrevio. Both outcomes first clear the
 * merger's widget view map. On error, the host's preview is finished with the throwable. On
 * completion, the preview session's settings are handed to the import controller's apply callback.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger;

import app.dialog.ProgressDialog;
import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;

import java.util.Map;

/**
 * Ends the fenrevio merge chain. On both paths it releases the widget views and closes dialogs.
 */
public class FenrevioTaskCallback implements SequentialWorkExecuter.WorkListener {

    public final FenrevioMerger starter;
    public final ProgressDialog holder;
    public final FenreVioHolder host;


    public FenrevioTaskCallback(FenreVioHolder host, FenrevioMerger starter, ProgressDialog holder) {
        this.starter = starter;
        this.holder = holder;
        this.host = host;
    }

    @Override
    public void onError(Throwable err) {
        // PreviousFenrevioStarter sets this map from previewState.viewsById, so clearing it also
        // empties the session's own map.
        Map<Integer, View> widgetViews = starter.widgetViews;
        if (widgetViews != null) {
            widgetViews.clear();
        }

        // On this path both dialogs go through DialogUtils.dismissDialog; the success path closes
        // the host with its own dismiss.
        DialogUtils.dismissDialog(holder);
        host.finishPreview(err);
        DialogUtils.dismissDialog(host);
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState results) {
        Map<Integer, View> widgetViews = starter.widgetViews;
        if (widgetViews != null) {
            widgetViews.clear();
        }

        FenreVioHolder controller = host;
        ProgressDialog dialog = holder;

        FenreVioHolder.PreviewCallback callback = controller.callback;
        // With no preview callback, no apply is requested; the progress dialog and the host still close.
        if (callback != null) {
            FenreVioSession session = controller.previewState;
            boolean positionDisplay = session.dualPanel;
            int currentState = session.pendingState;
            // barShow is true whenever the session has a page order, even an empty one.
            boolean barShow = session.pageOrder != null;
            boolean syncLock = controller.lockScreenEnabled;
            // The callback must be an ImportPreviewCallback; any other PreviewCallback
            // implementation makes this cast throw ClassCastException.
            FenrevioImportController.ImportPreviewCallback transfer1 = (FenrevioImportController.ImportPreviewCallback) callback;
            FenrevioImportController installHandle = transfer1.controller;
            
            // importDialog is cleared before onApplyRequested, so the controller no longer refers
            // to the dialog that is dismissed just after.
            installHandle.importDialog = null;

            installHandle.importCallback.onApplyRequested(installHandle.fenrevioId, installHandle.packageName,
                    positionDisplay, currentState, barShow, syncLock);
        }
        DialogUtils.dismissDialog(dialog);

        controller.dismiss();
    }
}
