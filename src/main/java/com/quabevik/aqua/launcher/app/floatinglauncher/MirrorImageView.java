package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The floating anchor's image. With mirror on, the image is drawn flipped left to right, so a
 * theme icon drawn for one screen edge faces the other way on the other edge.
 */
public class MirrorImageView extends ImageView {
    private boolean mirror;

    public MirrorImageView(Context context) {
        super(context);
    }

    public MirrorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMirror(boolean mirror) {
        if (this.mirror != mirror) {
            this.mirror = mirror;
            invalidate();
        }
    }

    public boolean isMirror() {
        return mirror;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mirror) {
            canvas.save();
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
