/*
 * An ImageView that draws its drawable either dimmed under a translucent black filter or plain.
 * When plain, it adds a count badge and an optional extra drawable in its top-right corner. setTag
 * picks up the badge source from the tagged item. setDrawForeGround and setMemoryBadgeDrawable
 * change what the next onDraw paints.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingChildItem;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.view.InfoBadgeDrawer;

public class RotatingChildView extends ImageView {

	private BadgeItem badgeItem;
	private final InfoBadgeDrawer infoBadgeDrawer;
	private Drawable memoryBadgeDrawable;
	/**
	 * Reused on every draw so onDraw allocates no Rect; it holds a copy of the drawable's bounds,
	 * which is handed to the badge drawer.
	 */
	private Rect trimmedBounds = new Rect();
	/**
	 * SRC_ATOP tints only the drawable's opaque pixels, so transparent areas stay transparent when
	 * dimmed.
	 */
	private final ColorFilter dimmedColorFilter;
	private boolean drawForeGround;
	
	public RotatingChildView(Context context) {
		this(context, null);
	}

	public RotatingChildView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotatingChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		infoBadgeDrawer = new InfoBadgeDrawer(context);
		dimmedColorFilter = new PorterDuffColorFilter(
				context.getResources().getColor(R.color.black_B2000000),
				PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The filter stays on the drawable between draws, so it has to be cleared explicitly;
		// otherwise the dimmed look would stay after dimming is turned off.
		if (drawForeGround) {
			drawable.setColorFilter(dimmedColorFilter);
		} else {
			drawable.setColorFilter(null);
		}
		super.onDraw(canvas);
		// Both badges are skipped while dimmed.
		if (!drawForeGround) {
			if (badgeItem != null) {
				trimmedBounds.set(drawable.getBounds());
				// A count of zero or less draws no badge.
				if (badgeItem.getBadgeCount() > 0) {
					infoBadgeDrawer.draw(canvas, badgeItem.getBadgeCount(),
							trimmedBounds, getWidth(), true, false);
				}
			}
			if (memoryBadgeDrawable != null) {
				canvas.save();
				// Shifts the origin so the drawable's left edge sits its intrinsic width in from
				// the canvas's right edge. For example, a canvas 120 wide and a drawable 30 wide
				// place it at x 90, y 0. save and restore keep the shift out of later drawing.
				canvas.translate(canvas.getWidth() - memoryBadgeDrawable.getIntrinsicWidth(), 0);
				memoryBadgeDrawable.setBounds(0, 0, memoryBadgeDrawable.getIntrinsicWidth(), memoryBadgeDrawable.getIntrinsicHeight());
				memoryBadgeDrawable.draw(canvas);
				canvas.restore();
			}
		}
	}
	
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// Only a FloatingChildItem whose item is a BadgeItem sets the badge source; any other tag
		// leaves badgeItem as it was.
		if (tag instanceof FloatingChildItem) {
			FloatingChildItem floatingChildItem = (FloatingChildItem) getTag();
			AbsItem absItem = floatingChildItem.getAbsItem();
			if (absItem instanceof BadgeItem) {
				badgeItem = (BadgeItem) absItem;
			}
		}
	}

	public void setMemoryBadgeDrawable(Drawable memoryBadgeDrawable) {
		this.memoryBadgeDrawable = memoryBadgeDrawable;
	}
	
	public void setDrawForeGround(boolean drawForeGround) {
		this.drawForeGround = drawForeGround;
	}
}
