/*
 * Dual-purpose callback holding three captured objects and a kind. As a FragmentResultListener it
 * handles the "folder_chooser" result, using the captures as fragment manager, failure action and
 * success action, whatever the kind. As a ValueConsumer it dispatches on kind. Kind 0 passes a
 * loaded screenshot to the timeline bitmap loader. Kind 1 passes a bitmap to ThumbnailLoader. Any
 * other kind logs an install event and reports the received Throwable.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader;
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow;
import com.quabevik.aqua.launcher.model.ImageData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.function.ValueConsumer;
import logging.ErrorLogger;
import app.quasalio.UltTracker;

import java.io.Serializable;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

/**
 * Each constructor caller must supply captures of the types the chosen path casts to, or the casts
 * below throw ClassCastException.
 */
public final class TimelineCallback implements ValueConsumer, FragmentResultListener {
    public final Object captured0;
    public final Object captured1;
    public final Object captured2;
    public final int kind;

    public TimelineCallback(Object captured0, Object captured1, Object captured2, int kind) {
        this.kind = kind;
        this.captured0 = captured0;
        this.captured1 = captured1;
        this.captured2 = captured2;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        FragmentManager fragmentManager = (FragmentManager) this.captured0;
        Function0 onFailure = (Function0) this.captured1;
        Function1 onSuccess = (Function1) this.captured2;
        // The listener is cleared before reading the result, so it handles one result per
        // registration.
        fragmentManager.clearFragmentResultListener("folder_chooser");
        FolderChooserRow folderChooserRow = null;
        // A missing "success" key reads as false and runs the failure action.
        if (!result.getBoolean("success")) {
            onFailure.invoke();
            return;
        }
        Serializable serializable = result.getSerializable("chosen_item");
        if (serializable instanceof FolderChooserRow) {
            folderChooserRow = (FolderChooserRow) serializable;
        }
        // A chosen item that is absent or not a FolderChooserRow ends quietly, with neither action
        // invoked.
        if (folderChooserRow == null) {
            return;
        }
        onSuccess.invoke(folderChooserRow);
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // Used by FenrevioItem with the screenshot URL and its frame as the container.
                FenrevioTimelineBitmapLoader thumbnailSource = (FenrevioTimelineBitmapLoader) this.captured0;
                String thumbnailUrl = (String) this.captured1;
                ViewGroup container = (ViewGroup) this.captured2;
                Bitmap bitmap = (Bitmap) obj;
                thumbnailSource.showScreenshot(bitmap, thumbnailUrl, container);
                return;
            case 1:
                // Here the captures are the thumbnail loader, the ImageData that was requested and
                // its target view.
                ThumbnailLoader thumbnailLoader = (ThumbnailLoader) this.captured0;
                ImageData imageData = (ImageData) this.captured1;
                ImageView imageView = (ImageView) this.captured2;
                Bitmap bitmap2 = (Bitmap) obj;
                thumbnailLoader.onBitmapLoaded(imageData, imageView, bitmap2);
                return;
            default:
                // The default path treats the received value as an error: it logs one
                // install-wizard event with the given key and value, then reports the Throwable.
                Context context = (Context) this.captured0;
                String installKey = (String) this.captured1;
                String installValue = (String) this.captured2;
                Throwable error = (Throwable) obj;
                UltTracker.logEventSingle(context, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.INSTALL_FENREVIO, installKey, installValue);
                ErrorLogger.report(error);
                return;
        }
    }
}
