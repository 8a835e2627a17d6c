/*
 * Handles the cancel button of a delete confirmation dialog in the gallery wallpaper screen. It
 * logs a CANCEL click on the WALLPAPER page, choosing the FOLDER_DELETE or IMG_DELETE section from
 * isFolder, and then cancels the dialog.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.DialogInterface;

import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.NoWhenBranchMatchedException;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    public final GalleryWallpaperFragment owner;

    /**
     * Chooses the logged section: true gives FOLDER_DELETE, false gives IMG_DELETE.
     */
    public final boolean isFolder;

    public DeleteCancelListener(GalleryWallpaperFragment fragment, boolean isFolder) {
        this.owner = fragment;
        this.isFolder = isFolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GalleryWallpaperFragment fragment = this.owner;
        boolean isFolder = this.isFolder;
        Context context = fragment.getContext();
        UltConst.PageType pageType = UltConst.PageType.WALLPAPER;
        UltConst.Sec sec = UltConst.Sec.FOLDER_DELETE;
        if (!isFolder) {
            if (isFolder) {
                throw new NoWhenBranchMatchedException();
            }
            sec = UltConst.Sec.IMG_DELETE;
        }
        // Logging happens before cancel, while the fragment's context is still read from the
        // owner.
        UltTracker.INSTANCE.logClickWithDefaults(context, pageType, sec, UltConst.Slk.CANCEL, "");
        // Nothing is deleted here; the dialog is only cancelled.
        dialogInterface.cancel();
    }
}
