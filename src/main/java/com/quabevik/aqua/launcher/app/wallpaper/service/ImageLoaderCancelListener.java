package com.quabevik.aqua.launcher.app.wallpaper.service;

import android.content.DialogInterface;

import coroutines.CoroutineUtils;
import app.dialog.ProgressDialog;
import kotlinx.coroutines.CoroutineScope;

/**
 * On cancel, the load is stopped and the service is told it failed, so callers waiting on it are
 * not left hanging.
 */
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
    CoroutineUtils.cancel(coroutineScopeCopy, null, 1);

    kotlin.reflect.jvm.internal.impl.builtins.e_2.W(progressDialogCopy);

    // Notify service of error
    serviceCopy.onError.invoke(new RuntimeException("Canceled"));
  }

    public ImageLoaderCancelListener(CoroutineScope coroutineScope, ProgressDialog dialog, MultipleImageLoaderService service) {
        this.coroutineScope = coroutineScope;
        this.dialog = dialog;
        this.service = service;
    }
}
