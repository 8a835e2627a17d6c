/*
 * Builds its content before the base dialog sets up its views. That content is a square ImageView
 * whose bitmap is loaded through IconManager from the image uri, synchronously on the calling
 * thread. A single dismiss listener fans out to dismissListeners, so several parties can react to
 * one dismissal.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.fenrevio.icons.IconManager;
import logging.ErrorLogger;

/**
 * Shows one icon large, with the buttons the host gives it.
 */
public class IconPreviewDialog extends BuzzAlertDialog {
    public final IconManager iconManager;
    public final ImageData imageData;
    public final String iconType;
    /** False for a read-only preview, which the host gives only a close button. */
    public boolean selectable = true;
    /** Told when the dialog goes away, whichever way. */
    public final List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<>();

    public IconPreviewDialog(Context context, IconManager iconManager, ImageData imageData, String iconType) {
        super(context);
        this.iconManager = iconManager;
        this.imageData = imageData;
        this.iconType = iconType;
        // Iterating over a copy lets a listener add or remove listeners while the dismissal is
        // dispatched, without a ConcurrentModificationException.
        addOnDismissListener(dialog -> {
            for (DialogInterface.OnDismissListener listener : new ArrayList<>(dismissListeners))
                listener.onDismiss(dialog);
        });
    }

    @Override
    protected void onPreSetupViews() {
        // The size is 120 dp cut to whole pixels: density 2.0 gives 240 px and density 1.5 gives
        // 180 px.
        int size = (int) (getContext().getResources().getDisplayMetrics().density * 120);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        // A failed load is logged and the dialog still opens, showing an empty image view.
        try {
            Bitmap bitmap = iconManager.loadBitmap(imageData.getUri());
            // A null bitmap leaves the view blank as well.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logError(e);
        }
        setCustomView(imageView);
    }
}
