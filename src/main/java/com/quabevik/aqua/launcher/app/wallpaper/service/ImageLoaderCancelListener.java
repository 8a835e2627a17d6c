/*
 * Stops an in-progress multi-image load when its progress dialog is cancelled. The scope running
 * the load is cancelled, the dialog is closed, and the service's error callback receives a
 * RuntimeException with the message "Canceled", in that order.
 */
package com.quabevik.aqua.launcher.app.wallpaper.service;

import android.content.DialogInterface;

import app.cache.DialogUtils;
import app.dialog.ProgressDialog;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ImageLoaderCancelListener implements DialogInterface.OnCancelListener {
    public final CoroutineScope coroutineScope;

    public final ProgressDialog dialog;

    public final MultipleImageLoaderService service;

    @Override
  // Handle cleanup when the dialog is cancelled (user dismisses it)
  public final void onCancel(DialogInterface dialogInterface) {
    CoroutineScope coroutineScopeCopy = this.coroutineScope;
    ProgressDialog progressDialogCopy = this.dialog;
    MultipleImageLoaderService serviceCopy = this.service;

    // Cancel all coroutines in this scope
    CoroutineScopeKt.cancel(coroutineScopeCopy, null);

    // Dismissal comes after the scope is cancelled and before the error callback, so the callback
    // runs with the dialog already closed.
    DialogUtils.INSTANCE.dismissDialog(progressDialogCopy);

    // Notify service of error
    serviceCopy.getOnError().invoke(new RuntimeException("Canceled"));
  }

    public ImageLoaderCancelListener(CoroutineScope coroutineScope, ProgressDialog dialog, MultipleImageLoaderService service) {
        this.coroutineScope = coroutineScope;
        this.dialog = dialog;
        this.service = service;
    }
}
