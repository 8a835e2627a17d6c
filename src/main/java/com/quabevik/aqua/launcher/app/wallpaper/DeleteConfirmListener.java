/*
 * Handles the OK button of a delete confirmation dialog in the gallery wallpaper screen. It logs
 * an OK click on the WALLPAPER page, using the FOLDER_DELETE section when isFolder is true and
 * IMG_DELETE when it is false. It then runs the delete through removeAction, which the caller
 * supplies and this listener only invokes.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.DialogInterface;

import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final GalleryWallpaperFragment owner;
    public final boolean isFolder;
    /**
     * The caller-supplied delete step, run once for each OK click.
     */
    public final Function0 removeAction;

    public DeleteConfirmListener(GalleryWallpaperFragment fragment, boolean isFolder, Function0 removeAction) {
        this.owner = fragment;
        this.isFolder = isFolder;
        this.removeAction = removeAction;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GalleryWallpaperFragment fragment = this.owner;
        boolean isFolder = this.isFolder;
        Function0 removeAction = this.removeAction;
        Context context = fragment.getContext();
        UltConst.PageType pageType = UltConst.PageType.WALLPAPER;
        UltConst.Sec sec = UltConst.Sec.FOLDER_DELETE;
        if (!isFolder) {
            if (isFolder) {
                throw new NoWhenBranchMatchedException();
            }
            sec = UltConst.Sec.IMG_DELETE;
        }
        // The click is logged before removeAction runs, so it is recorded even if the removal then
        // throws.
        UltTracker.INSTANCE.logClickWithDefaults(context, pageType, sec, UltConst.Slk.OK, "");
        // The Function0 result is ignored; only the side effect matters.
        removeAction.invoke();
    }
}
