/*
 * Enlarges the cell to 1.3 times its size while pressed and eases it back to normal size on
 * release.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ColorItemFrameLayout extends FrameLayout {

    public ColorItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Runs on every drawable-state change; each call starts a fresh 150 ms animation from the
     * current scale.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).start();
        } else {
            animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
        }
    }
}
