/*
 * ImageView that animates on press: while pressed it grows to 130% and tilts 5 degrees over 150
 * ms, and otherwise it animates back to normal size and no rotation.
 */
package com.quabevik.aqua.launcher.app.view.homemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HomeMenuMainItemImageView extends ImageView {

    private static final long DURATION = 150;

    public HomeMenuMainItemImageView(Context context) {
        this(context, null);
    }

    public HomeMenuMainItemImageView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public HomeMenuMainItemImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, not only press transitions, restarting an animation
        // toward the same target.
        if (isPressed()) {
            animate().scaleX(1.3f).scaleY(1.3f).rotation(5f).setDuration(DURATION).start();
        } else {
            animate().scaleX(1f).scaleY(1f).rotation(0f).setDuration(DURATION).start();
        }
    }

}
