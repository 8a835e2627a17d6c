/*
 * Runs one of two UI actions chosen by kind: 0 calls loadIcons on a FrameIconPreview, and any
 * other value enables a LabelColorFragment's apply button only when getHasChanges is true.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.widget.Button;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonStateRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ButtonStateRunnable(Fragment fragment, int kind) {
        this.kind = kind;
        // Held as Object and cast in run, so kind must match the type of fragment passed in or run
        // throws ClassCastException.
        this.target = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FrameIconPreview) this.target).loadIcons();
                return;
            default:
                LabelColorFragment labelColorFragment = (LabelColorFragment) this.target;
                Intrinsics.checkNotNullParameter(labelColorFragment, "this$0");
                Button button = labelColorFragment.getApplyButton();
                if (button == null) {
                    return;
                }
                // With no apply button present, nothing is changed.
                button.setEnabled(labelColorFragment.getHasChanges());
                return;
        }
    }
}
