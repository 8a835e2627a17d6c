package com.quabevik.aqua.launcher.app.view.workspaceedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle;
import com.quabevik.aqua.launcher.view.InfoBadgeDrawer;

/**
 * The image of a badge-style menu item in edit-home mode: its picture with an info badge of the
 * item's style and count drawn over it, as icons on the home screen show it.
 */
public class BadgeImageView extends ImageView {
    public final InfoBadgeDrawer badgeDrawer;
    public final Rect imageBounds = new Rect();
    public int badgeCount;

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgeDrawer = new InfoBadgeDrawer(context);
    }

    public void setBadgeStyle(InfoBadgeStyle style) {
        badgeDrawer.style = style;
        invalidate();
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        imageBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        badgeDrawer.draw(canvas, badgeCount, imageBounds, getWidth(), true, false);
    }
}
