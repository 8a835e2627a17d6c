/*
 * Draws a count badge over the top-right corner of an icon, using the layered nine-patch
 * backgrounds of a badge style. Each draw call reloads the drawables only when the style changes.
 * It then sizes the badge around the text, shrinks it to at most 60% of the icon, and paints the
 * layers and then the text. The Rect and Paint fields are scratch state that every call
 * overwrites.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;

import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

import badge.BgDrawableSpec;

public class InfoBadgeDrawer {
	public final Rect padding = new Rect();
	public final Rect textBounds = new Rect();
	public final Rect badgeBounds = new Rect();
	public Context context;
	public final Paint textPaint = new Paint();
	public InfoBadgeStyle style;
	/**
	 * Shared by all instances; -1 means the value has not yet been read from resources.
	 */
	public static int minIconSize = -1;

	public InfoBadgeStyle lastStyle;
	public List<BgDrawableSpec> bgShapes;
	public List<NinePatchDrawable> ninePatches;

	public InfoBadgeDrawer(Context context) {
		this.context = context;

		if (minIconSize == -1)
			minIconSize = context.getResources().getDimensionPixelSize(R.dimen.infobadge_icon_min_size);

		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	public void draw(Canvas canvas, int count, final Rect iconBound, int maxRight, boolean clamp, boolean isDeleteMode) {
		// An explicitly set style wins; otherwise the current global style is looked up on every
		// call, so a global change shows on the next draw.
		InfoBadgeStyle infoBadgeStyle = style != null ? style : InfoBadgeStyle.getCurrentInfoBadgeStyle();

		// The cache is keyed by equals, so a distinct but equal style object reuses the loaded
		// drawables.
		if (lastStyle == null || !lastStyle.equals(infoBadgeStyle)) {
			lastStyle = infoBadgeStyle;
			bgShapes = infoBadgeStyle.getShape().getBgDrawables();

			ninePatches = new ArrayList<NinePatchDrawable>();
			for (BgDrawableSpec spec : bgShapes)
				ninePatches.add((NinePatchDrawable)context.getResources().getDrawable(spec.resId));
		}

		if (ninePatches == null || ninePatches.isEmpty())
			return;

		// Only the first layer decides the badge size and text padding; later layers are stretched
		// to the same bounds.
		NinePatchDrawable drawable = ninePatches.get(0);
		BgDrawableSpec shape = bgShapes.get(0);

		int drawableW = drawable.getIntrinsicWidth();
		int drawableH = drawable.getIntrinsicHeight();

		textPaint.setColor(infoBadgeStyle.getTextColor());
		textPaint.setTextSize(infoBadgeStyle.getInfobadgeSize(context));

		String textStr = (count < 100 ? String.valueOf(count) : "99+");
		textPaint.getTextBounds(textStr, 0, textStr.length(), textBounds);

		padding.setEmpty();
		drawable.getPadding(padding);

		int w = drawableW - padding.left - padding.right;
		int h = drawableH - padding.top - padding.bottom;

		// Example: a 40x40 drawable with 8px padding on each side leaves 24x24. Text 36x20 gives
		// ratio max(1.5, 0.83) = 1.5, so a scalable badge becomes 60x60, and a non-scalable one
		// becomes 52x36.
		if (w < textBounds.width() || h < textBounds.height()) {
			if (shape.scalable) {
				float ratio = Math.max((float)textBounds.width()/w, (float)(textBounds.height())/h);
				badgeBounds.set(0, 0, (int)(drawableW*ratio), (int)(drawableH*ratio));
			} else {
				badgeBounds.set(0, 0, padding.left+padding.right+textBounds.width(), padding.top+padding.bottom+textBounds.height());
			}
		} else {
			badgeBounds.set(0, 0, drawableW, drawableH);
		}

		double sizeFactor = 0.6; // 60%
		// Example: a 100x100 icon caps the badge at 60x60 unless minIconSize is larger. An 80x40
		// badge then gets ratio min(60/80, 60/40) = 0.75.
		int maxWidth = Math.max((int)(iconBound.width()*sizeFactor), minIconSize);
		int maxHeight = Math.max((int)(iconBound.height()*sizeFactor), minIconSize);
		float ratio = 1.0f;
		if (maxWidth < badgeBounds.width() || maxHeight < badgeBounds.height())
			ratio = Math.min((float)(maxWidth)/badgeBounds.width(), (float)(maxHeight)/badgeBounds.height());

		int scaledWidth = (int)(badgeBounds.width()*ratio);
		int scaledHeight = (int)(badgeBounds.height()*ratio);

		// Two thirds of the badge width lies inside the icon's right edge, and a third of its
		// height sticks out above the icon's top.
		int posX = iconBound.right-scaledWidth*2/3;
		int posY = iconBound.top-scaledHeight/3;
		
		// Only the top and the right side are clamped; the left side is not.
		if (clamp) {
			if (posY < 0)
				posY = 0;
			
			if (posX+scaledWidth > maxRight)
				posX = maxRight - scaledWidth;
		}

		// The badge is laid out from 0,0 in its own coordinates. Translate and scale map it onto
		// the icon, and restoreToCount leaves the caller's canvas as it was.
		int saved = canvas.save();
		canvas.translate(posX, posY);

		if (ratio != 1.0f)
			canvas.scale(ratio, ratio);


		for (int i = 0 ; i < bgShapes.size() ; i++) {
			drawable = ninePatches.get(i);
			ninePatches.get(i).setBounds(badgeBounds);
			if (bgShapes.get(i).tinted)
				drawable.setColorFilter(infoBadgeStyle.getBgColor(), PorterDuff.Mode.MULTIPLY);
			drawable.draw(canvas);
		}

		// Moves the baseline so the ascent-to-descent box is centered vertically in the padded
		// content area.
		float yOffset = (textPaint.descent()-textPaint.ascent())/2-textPaint.descent();
		float textPosY = (badgeBounds.height()-padding.top-padding.bottom)/2.0f + padding.top + yOffset;

		// In delete mode only the background layers are drawn.
		if (!isDeleteMode)
			canvas.drawText(textStr, badgeBounds.centerX(), textPosY, textPaint);

		canvas.restoreToCount(saved);
	}
}
