/*
 * A composite drawable that keeps the icon and the optional badge in step. Bounds, alpha and
 * drawing reach both, the icon first and the badge over it. The colour filter and the intrinsic
 * size come from the icon alone. The icon's invalidate and schedule requests are passed on to
 * whatever callback is set on this drawable.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The icon of a fake item (an app or widget of a theme that is not installed or not bound yet):
 * the item's icon with a badge telling what a tap does. DownloadApp shows the download badge,
 * Bind and the configure flavour the bind badge, ViewOnly no badge. The badge sits at the top
 * right corner or in the centre; a scalable icon's badge is a third of the icon's shorter side,
 * any other badge keeps its own size. The icon drawable calls back through this drawable.
 */
public class FakeAppIconDrawable extends Drawable implements Drawable.Callback {
    public enum FakeType {
        ViewOnly,
        DownloadApp,
        Bind
    }

    public enum BadgeGravity {
        RightTop,
        Center
    }

    public final Drawable sourceIcon;
    public final FakeType fakeType;
    public final BadgeGravity badgeGravity;
    public final boolean scalable;
    public final boolean configure;
    public final Drawable badge;
    /**
     * When false, draw leaves out the badge and shows only the icon; the setter redraws at once.
     */
    public boolean enableFakeTypeDraw = true;

    public FakeAppIconDrawable(Context context, Drawable icon, FakeType fakeType) {
        this(context, icon, fakeType, BadgeGravity.RightTop);
    }

    public FakeAppIconDrawable(Context context, Drawable icon, FakeType fakeType, BadgeGravity badgeGravity) {
        this(context, icon, fakeType, badgeGravity, false);
    }

    public FakeAppIconDrawable(Context context, Drawable icon, FakeType fakeType, BadgeGravity badgeGravity, boolean scalable) {
        this(context, icon, fakeType, badgeGravity, scalable, false);
    }

    public FakeAppIconDrawable(Context context, Drawable icon, FakeType fakeType, BadgeGravity badgeGravity, boolean scalable, boolean configure) {
        this.sourceIcon = icon;
        this.fakeType = fakeType;
        this.badgeGravity = badgeGravity;
        this.scalable = scalable;
        this.configure = configure;
        // configure wins over fakeType, so a DownloadApp icon built with configure set gets the
        // bind badge, not the download badge.
        if (configure || fakeType == FakeType.Bind) {
            badge = context.getResources().getDrawable(R.drawable.ic_fake_app_bind);
        } else if (fakeType == FakeType.DownloadApp) {
            badge = context.getResources().getDrawable(R.drawable.ic_download);
        } else {
            badge = null;
        }
        if (icon != null) {
            // With this drawable as its callback, an icon that animates or changes reaches the
            // host view through invalidateDrawable and scheduleDrawable below.
            icon.setCallback(this);
        }
    }

    public Drawable getIconDrawable() {
        return sourceIcon;
    }

    public void setEnableFakeTypeDraw(boolean enable) {
        enableFakeTypeDraw = enable;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (sourceIcon != null) {
            sourceIcon.draw(canvas);
        }
        // The badge is drawn after the icon so that it covers the icon's corner or centre.
        if (enableFakeTypeDraw && badge != null) {
            badge.draw(canvas);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (sourceIcon != null) {
            sourceIcon.setBounds(bounds);
        }
        if (badge == null) {
            return;
        }
        int width;
        int height;
        // For example, bounds of 96x72 give a scalable badge a size of min(96, 72) / 3 = 24, so it
        // is 24x24. A badge with no intrinsic size falls back to the same rule. A fixed badge of
        // 40x40 in bounds of 96x30 is clamped to 40x30.
        if (scalable || badge.getIntrinsicWidth() <= 0 || badge.getIntrinsicHeight() <= 0) {
            width = height = Math.min(bounds.width(), bounds.height()) / 3;
        } else {
            width = Math.min(badge.getIntrinsicWidth(), bounds.width());
            height = Math.min(badge.getIntrinsicHeight(), bounds.height());
        }
        if (badgeGravity == BadgeGravity.Center) {
            // With bounds (0,0,96,72) and a 24x24 badge, left = 48 - 12 = 36 and top = 36 - 12 =
            // 24, giving (36,24,60,48).
            int left = bounds.centerX() - width / 2;
            int top = bounds.centerY() - height / 2;
            badge.setBounds(left, top, left + width, top + height);
        } else {
            // With the same bounds the badge gets (72,0,96,24), flush with the top right corner.
            badge.setBounds(bounds.right - width, bounds.top, bounds.right, bounds.top + height);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the layout that there is no intrinsic size when there is no icon; the badge
        // never adds to the size.
        return sourceIcon != null ? sourceIcon.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return sourceIcon != null ? sourceIcon.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        // Fading applies to the icon and the badge together, so the badge never stays opaque over
        // a faded icon.
        if (sourceIcon != null) {
            sourceIcon.setAlpha(alpha);
        }
        if (badge != null) {
            badge.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the icon is tinted, so the badge keeps its own colours.
        if (sourceIcon != null) {
            sourceIcon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reports translucent whatever the icon is, because the badge and the icon edges can leave
        // pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
