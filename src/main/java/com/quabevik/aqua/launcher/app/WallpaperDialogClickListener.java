package com.quabevik.aqua.launcher.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.AlertController2;
import app.widget.WidgetPicker;
import base.BaseActivity;
import app.cache.DialogUtils;
import jp.co.weltalin.android.kisekae.livewallpaper.ActivityResultCallback;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;
import app.wallpaper.LiveWallpaperController;

/**
 * Handles the confirm click of the lock screen (live wallpaper) dialog shown after a theme apply
 * (mode 0, the mode the app creates; the merged folder-name mode had no creator and its dialog
 * classes exist nowhere).
 */
public final class WallpaperDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object clientHolder;
    public final Object target;
    public final kotlin.jvm.functions.Function1 payload;
    public final Object dialog;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                ClientHolder clientHolder = (ClientHolder) this.clientHolder;
                LiveWallpaperController controller = (LiveWallpaperController) this.target;
                kotlin.jvm.functions.Function1 onCompletedSetting = this.payload;
                AlertController2 liveWallpaperDialog = (AlertController2) this.dialog;

                // Mode 0 logs the click before it launches the live wallpaper settings screen.
                UltTracker.logClickWithDefaults(
                        clientHolder.client,
                        UltConst.PageType.LOCKSCREEN_DIALOG,
                        UltConst.Sec.LOCKSCREEN,
                        UltConst.Slk.ON,
                        null,
                        16
                );

                // The settings screen's result (true for RESULT_OK) closes the dialog and goes on
                // to the caller.
                kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> onResult = result -> {
                    DialogUtils.dismissDialog(liveWallpaperDialog);
                    onCompletedSetting.invoke(result);
                    return kotlin.Unit.INSTANCE;
                };

                BaseActivity activity = clientHolder.client;

                Intent intent = controller.createSettingIntent(activity);
                ActivityResultCallback callback = new ActivityResultCallback(onResult);

                // The settings screen is started for a result with request code 1001 by the home
                // screen's result delegate. Its outcome reaches onResult through the callback,
                // which carries the payload function and the dialog.
                ((WidgetPicker) activity).startWidgetPicker(intent, 1001, callback);
                break;
        }
    }

    /**
     * Mode 0 is the live wallpaper dialog. The message dialog is kept in the dialog field.
     */
    public WallpaperDialogClickListener(ClientHolder clientHolder, LiveWallpaperController controller, kotlin.jvm.functions.Function1 onCompletedSetting, AlertController2 dialog) {
        this.mode = 0;
        this.clientHolder = clientHolder;
        this.target = controller;
        this.payload = onCompletedSetting;
        this.dialog = dialog;
    }
}
