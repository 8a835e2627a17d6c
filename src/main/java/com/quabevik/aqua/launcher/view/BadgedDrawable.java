/*
 * Draws a background drawable that fills the bounds and, when a badge is present, a badge drawable
 * centred over it and shifted by a fixed offset. The constructor fixes the badge's nominal size.
 * On each draw, that size is shrunk to fit within 60% of the bounds, but not below 57% of the
 * nominal size. The alpha and color filter set on this drawable are pushed to both children on
 * every draw. The intrinsic size comes from the background alone.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.text.TextBuilders;

public class BadgedDrawable extends Drawable {
    public Drawable badge;
    public Drawable background;
    public int offsetX;
    public int offsetY;

    public int alpha;
    public ColorFilter colorFilter;
    public int intrinsicWidth;
    public int intrinsicHeight;

    /**
     * Scratch pair holding the badge's fitted width and height from the latest draw, overwritten
     * on each draw.
     */
    public int[] scaledSize = new int[2];

    /**
     * A custom width or height of 0 means the badge's own intrinsic dimension is used; with no
     * badge, the custom values are stored as given.
     */
    public BadgedDrawable(Drawable badge, Drawable background, int customWidth, int customHeight, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        if (badge != null) {
            intrinsicWidth = customWidth == 0 ? badge.getIntrinsicWidth() : customWidth;
            intrinsicHeight = customHeight == 0 ? badge.getIntrinsicHeight() : customHeight;
        } else {
            intrinsicWidth = customWidth;
            intrinsicHeight = customHeight;
        }

        alpha = 255;

        this.badge = badge;
        this.background = background;
    }

    @Override
    public void draw(Canvas canvas) {
        // draw background
        Rect bounds = getBounds();
        // The background is required: it is used without a null check here and in both intrinsic
        // size getters.
        background.setBounds(bounds);
        background.setAlpha(alpha);
        background.setColorFilter(colorFilter);
        background.draw(canvas);

        if (badge != null) {
            int badgeIntrinsicWidth = intrinsicWidth;
            int badgeIntrinsicHeight = intrinsicHeight;
            int backgroundWidth = bounds.width();
            int backgroundHeight = bounds.height();

            int[] scaledSize = this.scaledSize;
            int scaledWidth = badgeIntrinsicWidth;
            int scaledHeight = badgeIntrinsicHeight;

            int maxWidthRatio = (int)(bounds.width() * 0.6f);
            int maxHeightRatio = (int)(bounds.height() * 0.6f);

            // Scaling happens only when the nominal size exceeds 60% of the bounds in either
            // direction. Example: 100x100 bounds and an 80x40 badge give limits of 60; the badge
            // is wider relative to the bounds (ratio 2 against 1), so it becomes 60x30.
            if (badgeIntrinsicWidth > maxWidthRatio || badgeIntrinsicHeight > maxHeightRatio) {
                float originalRatio = (float) badgeIntrinsicWidth / badgeIntrinsicHeight;
                float containerRatio = (float) bounds.width() / bounds.height();

                if (originalRatio > containerRatio) {
                    scaledHeight = (int) (maxWidthRatio / originalRatio);
                    scaledWidth = maxWidthRatio;
                } else {
                    scaledHeight = maxHeightRatio;
                    scaledWidth = (int) (maxHeightRatio * originalRatio);
                }

                // Lower floor: the fit never goes below 57% of the nominal size. With 50x50 bounds
                // and a 100x100 badge, the fit gives 30x30, which is under 57, so 57x57 is used
                // instead.
                if (scaledWidth < badgeIntrinsicWidth * 0.57f || scaledHeight < badgeIntrinsicHeight * 0.57f) {
                    scaledWidth = (int) (badgeIntrinsicWidth * 0.57f);
                    scaledHeight = (int) (badgeIntrinsicHeight * 0.57f);
                }
            }

            scaledSize[0] = scaledWidth;
            scaledSize[1] = scaledHeight;

            int[] size = this.scaledSize;
            badgeIntrinsicWidth = size[0];
            badgeIntrinsicHeight = size[1];

            // A second fit against the full bounds, capped at 1 so it can only shrink; in the
            // 57x57 case above, the scale is 50/57 and the badge is drawn at 50x50.
            float scale = Math.min((float) backgroundWidth / badgeIntrinsicWidth, (float) backgroundHeight / badgeIntrinsicHeight);
            if (scale > 1.0f) {
                scale = 1.0f;
            }

            int drawWidth = (int) (badgeIntrinsicWidth * scale);
            int drawHeight = (int) (badgeIntrinsicHeight * scale);
            int centerX = TextBuilders.divideOffset(backgroundWidth, drawWidth, 2, bounds.left);
            int centerY = TextBuilders.divideOffset(backgroundHeight, drawHeight, 2, bounds.top);
            // Positive offsets move the badge left and up from the position that divideOffset
            // computes.
            badge.setBounds(
                    centerX - offsetX,
                    centerY - offsetY,
                    (centerX + drawWidth) - offsetX,
                    (centerY + drawHeight) - offsetY);

            badge.setAlpha(alpha);
            badge.setColorFilter(colorFilter);
            badge.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Reports only the background's size, so the badge never changes the reported size.
     */
    @Override
    public int getIntrinsicWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background.getIntrinsicHeight();
    }
}
