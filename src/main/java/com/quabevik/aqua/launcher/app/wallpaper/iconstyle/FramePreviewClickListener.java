/*
 * Calls loadIcons on a FrameIconPreview when the view is clicked, but only if
 * LauncherUtils.isAvailable is true for the preview's context.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import app.util.LauncherUtils;

public final class FramePreviewClickListener implements View.OnClickListener {
    public final FrameIconPreview preview;

    public FramePreviewClickListener(FrameIconPreview frameIconPreview) {
        this.preview = frameIconPreview;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FrameIconPreview frameIconPreview = this.preview;
        Intrinsics.checkNotNullParameter(frameIconPreview, "this$0");
        // A click made with no network is dropped without any effect.
        if (LauncherUtils.isAvailable(frameIconPreview.getContext())) {
            frameIconPreview.loadIcons();
        }
    }
}
