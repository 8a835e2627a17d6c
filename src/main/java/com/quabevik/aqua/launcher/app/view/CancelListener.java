/*
 * A shared cancel listener for dialogs; its callback does nothing, so cancelling runs no extra
 * work.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
