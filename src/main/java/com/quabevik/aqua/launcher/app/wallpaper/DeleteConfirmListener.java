package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.DialogInterface;

import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst$PageType;
import jp.co.weltalin.android.ult.UltConst$Sec;
import jp.co.weltalin.android.ult.UltConst$Slk;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

/**
 * OK button of a delete confirmation. It logs the click as FOLDER_DELETE or IMG_DELETE, then runs
 * removeAction. The dialog is not dismissed here.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final GalleryWallpaperFragment owner;
    public final boolean isFolder;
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
        int state = GalleryWallpaperFragment.INITIAL_STATE;
        Context context = fragment.u();
        UltConst$PageType ultConst$PageType = UltConst$PageType.WALLPAPER;
        UltConst$Sec ultConst$Sec = UltConst$Sec.FOLDER_DELETE;
        if (!isFolder) {
            if (isFolder) {
                throw new NoWhenBranchMatchedException();
            }
            ultConst$Sec = UltConst$Sec.IMG_DELETE;
        }
        UltTracker.logClickWithDefaults(context, ultConst$PageType, ultConst$Sec, UltConst$Slk.OK, null, 16);
        // The click is logged before removal runs, so it is recorded even if removeAction throws.
        removeAction.invoke();
    }
}
