/*
 * Draws an icon label view with an optional badge over the upper-right corner of its icon, sized
 * as a fraction of the icon width.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quabevik.aqua.launcher.view.IconLabelView;

public class SuggestionMemoryOptimizerView extends IconLabelView {

    /**
     * Badge side length as a fraction of the icon width.
     */
    public float badgeScale = 0.4f;

    public Drawable memoryBadgeDrawable;

    public SuggestionMemoryOptimizerView(Context context) {
        this(context, null);
    }

    public SuggestionMemoryOptimizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionMemoryOptimizerView(Context context, AttributeSet attrs, int defStyle) {
        // IconLabelView takes no style argument.
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect iconBounds = getIconBounds();
        if (iconBounds == null) {
            return;
        }
        Drawable drawable = getIconDrawable();
        int width = (int)(iconBounds.width() * badgeScale);

        // The badge is drawn only when both the icon and the badge drawable exist. save and
        // restore keep the translation from affecting later drawing.
        if (drawable != null && memoryBadgeDrawable != null) {
            canvas.save();

            // Example: a 100 px icon gives a 40 px badge placed about 36 px left of the icon's
            // right edge and about 13 px above its top, so it overhangs that corner.
            float translationX = iconBounds.right - width / 1.1f;
            float translationY = iconBounds.top - width / 3.0f;
            canvas.translate(translationX, translationY);

            memoryBadgeDrawable.setBounds(0, 0, width, width);
            memoryBadgeDrawable.draw(canvas);

            canvas.restore();
        }
    }

    public void setMemoryBadgeDrawable(Drawable drawable) {
        memoryBadgeDrawable = drawable;
    }
}
