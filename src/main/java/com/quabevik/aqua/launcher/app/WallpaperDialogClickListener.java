package com.quabevik.aqua.launcher.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;

import alert.MessageDialog;
import alert.SimpleMessageDialogBuilder;
import base.BaseActivity;
import app.cache.DialogUtils;
import imagedata.ImageFolderType;
import input.TextInputDialog;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperResultCallback;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;
import app.wallpaper.LiveWallpaperController;

/**
 * Handles clicks for two dialogs, chosen by mode, which the constructor used sets. The four object
 * fields hold different types in each mode, so they must be filled only through those
 * constructors.
 */
public final class WallpaperDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object context;
    public final Object target;
    public final kotlin.jvm.functions.Function1 payload;
    public final Object onCompleted;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                ClientHolder clientHolder = (ClientHolder) this.context;
                LiveWallpaperController controller = (LiveWallpaperController) this.target;
                kotlin.jvm.functions.Function1 onCompletedSetting = this.payload;
                MessageDialog liveWallpaperDialog = (MessageDialog) this.onCompleted;

                // Mode 0 logs the click before it launches the live wallpaper settings screen.
                UltTracker.logClickWithDefaults(
                        clientHolder.client,
                        UltConst.PageType.LOCKSCREEN_DIALOG,
                        UltConst.Sec.LOCKSCREEN,
                        UltConst.Slk.ON,
                        null,
                        16
                );

                LiveWallpaperDialogHandler$showDialog$1$1 onResult = new LiveWallpaperDialogHandler$showDialog$1$1(onCompletedSetting, liveWallpaperDialog);

                BaseActivity activity = clientHolder.client;

                Intent intent = controller.createSettingIntent(activity);
                LiveWallpaperResultCallback callback = new LiveWallpaperResultCallback(onResult);

                // The settings screen is started for a result with request code 1001. Its outcome
                // reaches onResult through the callback, which carries the payload function and
                // the dialog.
                activity.resultHandler.startForResult(intent, 1001, callback);
                break;
            case 1:
                Context context = (Context) this.context;
                GalleryWallpaperFragment fragment = (GalleryWallpaperFragment) this.target;
                String previousName = (String) this.onCompleted;
                kotlin.jvm.functions.Function1 onCompleteInput = this.payload;

                // Mode 1 acts only on text input dialogs. Clicks coming from any other dialog are
                // ignored.
                if (dialog instanceof TextInputDialog) {
                    // Any button other than positive is logged as a cancel, and nothing else is
                    // done here.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        UltTracker.logClickWithDefaults(
                                context,
                                UltConst.PageType.WALLPAPER,
                                UltConst.Sec.FOLDER_NAME,
                                UltConst.Slk.CANCEL,
                                null,
                                16
                        );
                        break;
                    } else {
                        UltTracker.logClickWithDefaults(
                                context,
                                UltConst.PageType.WALLPAPER,
                                UltConst.Sec.FOLDER_NAME,
                                UltConst.Slk.OK,
                                null,
                                16
                        );

                        ImageDataDao dao = fragment.getWallpaperRepository().imageDataDao;
                        // The input text is used as typed, with no trimming, so names that differ
                        // only by spaces count as different.
                        String newName = ((TextInputDialog) dialog).getInputText().toString();

                        if (!kotlin.jvm.internal.Intrinsics.areEqual(previousName, newName)) {
                            // A name already used by a wallpaper folder shows a message and leaves
                            // the input dialog open, so the user can edit it.
                            if (dao.getAllFolderNames(ImageFolderType.WALLPAPER).contains(newName)) {
                                MessageDialog.Builder builder = new SimpleMessageDialogBuilder(context);
                                builder.setMessage(R.string.itemicon_add_exist_folder_name);
                                builder.setPositiveButton(R.string.ok, null).show();
                            } else {
                                // The dialog is dismissed before the callback receives the new
                                // name.
                                DialogUtils.dismissSafely((Dialog) dialog);
                                onCompleteInput.invoke(newName);
                            }
                        } else {
                            // 입력된 파일명이 이전 파일명과 같으면 진행을 하지 않는다.
                        }
                    }
                }
        }
    }

    /**
     * Mode 0 is the live wallpaper dialog. The message dialog is kept in the onCompleted field.
     */
    public WallpaperDialogClickListener(ClientHolder clientHolder, LiveWallpaperController controller, kotlin.jvm.functions.Function1 onCompletedSetting, MessageDialog dialog) {
        this.mode = 0;
        this.context = clientHolder;
        this.target = controller;
        this.payload = onCompletedSetting;
        this.onCompleted = dialog;
    }

    /**
     * Mode 1 is folder name input. The previous name is kept in the onCompleted field for the
     * comparison in onClick.
     */
    public WallpaperDialogClickListener(Context context, GalleryWallpaperFragment fragment, String previousName, kotlin.jvm.functions.Function1 onCompleteInput) {
        this.mode = 1;
        this.context = context;
        this.target = fragment;
        this.onCompleted = previousName;
        this.payload = onCompleteInput;
    }
}
