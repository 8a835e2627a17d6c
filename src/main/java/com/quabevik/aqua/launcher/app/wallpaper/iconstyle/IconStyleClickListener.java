/*
 * Routes clicks by kind. Kinds 0 and 1 act on a LabelColorFragment, either calling
 * handleExit(true) or opening a fixed web page through LauncherIntents. Any other kind acts on a
 * FrameIconPreview, logging a frame event and reporting to its style change listener. The target
 * is held as Object and cast per kind, so a kind that does not match its target throws
 * ClassCastException on click.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ads.LauncherIntents;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.internal.Intrinsics;
import app.quasalio.UltTracker;

public final class IconStyleClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public IconStyleClickListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LabelColorFragment labelColorFragment = (LabelColorFragment) this.target;
                Intrinsics.checkNotNullParameter(labelColorFragment, "this$0");
                // Passes true here, whereas IconStyleStateObserver calls handleExit(false) before
                // applyOptions.
                labelColorFragment.handleExit(true);
                return;
            case 1:
                LabelColorFragment labelColorFragment2 = (LabelColorFragment) this.target;
                Intrinsics.checkNotNullParameter(labelColorFragment2, "this$0");
                LauncherIntents.openUrl(labelColorFragment2.requireContext(), "https://support.example/help/article/1");
                return;
            default:
                FrameIconPreview frameIconPreview = (FrameIconPreview) this.target;
                Intrinsics.checkNotNullParameter(frameIconPreview, "this$0");
                View view2 = frameIconPreview.contentView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("contentView");
                    throw null;
                }
                Context context = view2.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "contentView.context");
                // Logged before the listener check, so the event is recorded even when no listener
                // is set.
                UltTracker.INSTANCE.logEventSlk(context, UltConst.PageType.ICON_EDIT, UltConst.EventName.ICON_FRAME, UltConst.Key.OK, UltConst.Slk.FRAME);
                IconStyleChangeListener iconStyleChangeListener = frameIconPreview.getStyleChangeListener();
                if (iconStyleChangeListener == null) {
                    return;
                }
                // Passes false, true, whether the preview's selection tracker reports a change,
                // and null; a missing listener ends the click after logging.
                iconStyleChangeListener.onStyleChanged(false, true, frameIconPreview.getSelectionTracker().hasChanged(), null);
                return;
        }
    }
}
