/*
 * Flips pages about their centre, shrinking them to no less than 0.8, and overlays a glass bitmap
 * and a dark stroked border whose opacity grows as the page turns. drawPreviewClipped and
 * beforeDrawChild rotate by 180 degrees times progress, only while progress is strictly inside
 * (-0.5, 0.5). afterDrawChild and drawPreviewOverlay then paint the border and a sliding slice of
 * the glass bitmap over the page. The icon hooks instead fade the drawable and give page 0 an
 * additive transfer mode until restoreIcon. The stroke paint, rectangles, camera and matrix are
 * shared scratch state rewritten on each call.
 */
package app.launcher.pageeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.PagedView.PageTransform;
import com.quabevik.aqua.launcher.view.PagedView.PreviewScrollEffect;

public class GlassPanelEffect implements PageEffect, PreviewScrollEffect {
	public Camera camera = new Camera();
	public Matrix matrix = new Matrix();
	public Rect sourceRect = new Rect();
	public Rect destRect = new Rect();
	public Paint strokePaint;
	public Bitmap glassBitmap;
	public int bitmapWidth;
	public int bitmapHeight;

	public float density;
	public DecelerateInterpolator interpolator;

	/**
	 * Decodes the glass bitmap once. It also prepares a black stroke paint 9dp wide and a
	 * decelerate interpolator with factor 2 for the overlay fade.
	 */
	public GlassPanelEffect() {
		Context context = LauncherApplication.getInstance2();
		glassBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crystal_panel_glass);
		// The bitmap size is cached for the source-rectangle maths in both overlay methods.
		bitmapWidth = glassBitmap.getWidth();
		bitmapHeight = glassBitmap.getHeight();
		strokePaint = new Paint();
		strokePaint.setColor(0xCC000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		density = context.getResources().getDisplayMetrics().density;
		strokePaint.setStrokeWidth(9 * density);
		interpolator = new DecelerateInterpolator(2f);
	}

	@Override
	public int getChildDrawingOrder(int width, int index, int cellCountY) {
		return index;
	}

	@Override
	public void afterDrawChild(Canvas canvas, float pageWidth, View previewChild, PageTransform pt) {
		// Unlike the transform methods, this range includes progress 0. There the interpolated
		// alpha is 0, so the overlay is invisible at rest.
		if ((pageWidth >= 0 && pageWidth < 0.5) || (pageWidth < 0 && pageWidth > -0.5)) {
			// Stroke width in pixels, rounded to the nearest whole pixel; for example, density 2.0
			// gives 18.
			int strokeWidth = (int)(density * 9 + 0.5f); // 9dip
			strokePaint.setStrokeWidth(strokeWidth);
			// Half the stroke, rounded; 18 gives 9. Because the stroke is centred on the
			// rectangle, its outer edge lands a full strokeWidth outside the page.
			int padding = (int)(strokeWidth / 2.0f + 0.5f);
			// Takes a half-height window of the bitmap that slides with progress. At 0 it covers
			// rows h/4 to 3h/4, at 0.25 rows 3h/8 to 7h/8, and at −0.25 rows h/8 to 5h/8.
			sourceRect.set(0, (int)(bitmapHeight * (0.5f + pageWidth) / 2), bitmapWidth, (int)(bitmapHeight * (1.5f + pageWidth) / 2));
			// The glass runs from the child's top to the canvas bottom and is widened by a full
			// stroke on every side.
			destRect.set(0 - strokeWidth, previewChild.getTop() - strokeWidth, previewChild.getWidth() + strokeWidth, canvas.getHeight() + strokeWidth);

			// Doubling maps |progress| from 0..0.5 to 0..1. The decelerate curve 1 − (1 − x)^4
			// then makes the overlay appear quickly: 0.25 gives x = 0.5, which becomes 0.9375, or
			// alpha 239.
			float value = Math.abs(pageWidth) * 2;
			value = interpolator.getInterpolation(value);

			int alpha = (int)(255 * value);

			strokePaint.setAlpha(alpha);
			canvas.drawRect(0 - padding, previewChild.getTop() - padding, previewChild.getWidth() + padding, canvas.getHeight() + padding, strokePaint);
			// The glass is drawn with the stroke paint, so it takes on the border's alpha.
			canvas.drawBitmap(glassBitmap, sourceRect, destRect, strokePaint);
		}
	}

	@Override
	public void resetChild(View previewChild, PageTransform pt) {
		previewChild.setVisibility(View.VISIBLE);
	}

	@Override
	public void drawPreviewOverlay(Canvas canvas, float pageWidth, View previewChild, float previewScrollWidth) {
		if ((pageWidth >= 0 && pageWidth < 0.5) || (pageWidth < 0 && pageWidth > -0.5)) {

			// In the preview, the 9dp stroke is scaled by previewScrollWidth. The border is inset
			// by half of it, so the centred stroke stays within the child's bounds.
			int padding = (int)(density * 9 * previewScrollWidth / 2 + 0.5f);

			strokePaint.setStrokeWidth(9 * density * previewScrollWidth);
			sourceRect.set(0, (int)(bitmapHeight * (0.5f + pageWidth) / 2), bitmapWidth, (int)(bitmapHeight * (1.5f + pageWidth) / 2));

			// Unlike afterDrawChild, the glass here is inset to the child's own top and bottom
			// rather than reaching the canvas bottom.
			destRect.set(0 + padding, previewChild.getTop() + padding, previewChild.getWidth() - padding, previewChild.getBottom() - padding);

			float value = Math.abs(pageWidth) * 2;
			value = interpolator.getInterpolation(value);

			int alpha = (int)(255 * value);

			strokePaint.setAlpha(alpha);
			canvas.drawRect(0 + padding, previewChild.getTop() + padding, previewChild.getWidth() - padding, previewChild.getBottom() - padding, strokePaint);
			canvas.drawBitmap(glassBitmap, sourceRect, destRect, strokePaint);

		}
	}

	@Override
	public boolean drawPreviewClipped(Canvas canvas, float pageWidth, View p, int width, int height, int fullWidth) {
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		// Computed before the rest check but used only inside the flip band.
		float scrollGap = width * pageWidth;

		if (pageWidth == 0) {
			return true;
		}

		if ((pageWidth > 0 && pageWidth < 0.5) || (pageWidth < 0 && pageWidth > -0.5)) {
			int swivel = width / 15;
			swivel /= 2;

			float degree = 180 * pageWidth;

			camera.save();
			camera.setLocation(0, 0, -swivel);
			camera.rotateY(degree);
			camera.getMatrix(matrix);

			canvas.translate(halfWidth - scrollGap, halfHeight);
			canvas.concat(matrix);
			canvas.translate(-halfWidth, -halfHeight);

			// The shrink is 1 − |progress|, floored at 0.8, so the floor is reached at |progress|
			// 0.2. For example, 0.1 gives 0.9 and 0.3 gives 0.8.
			float scaleFactor = 1 - Math.abs(pageWidth);
			canvas.scale(Math.max(scaleFactor, 0.8f), Math.max(scaleFactor, 0.8f), halfWidth, halfHeight);

			camera.restore();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean beforeDrawChild(Canvas canvas, float scrollProgress, View child, int screenWidthPixels,
			int workspacePageGap, PageTransform cachedTransform) {
		int halfWidth = screenWidthPixels / 2;
		// The vertical pivot is half of the workspacePageGap argument, not half of a screen
		// height.
		int halfHeight = workspacePageGap / 2;
		float scrollGap = screenWidthPixels * scrollProgress;

		if (scrollProgress == 0) {
			return true;
		}

		if ((scrollProgress > 0 && scrollProgress < 0.5) || (scrollProgress < 0 && scrollProgress > -0.5)) {
			int swivel = screenWidthPixels / 15;
			swivel /= 2;

			float degree = 180 * scrollProgress;

			camera.save();
			camera.setLocation(0, 0, -swivel);
			camera.rotateY(degree);
			camera.getMatrix(matrix);

			canvas.translate(halfWidth - scrollGap, halfHeight);
			canvas.concat(matrix);
			canvas.translate(-halfWidth, -halfHeight);

			float scaleFactor = 1 - Math.abs(scrollProgress);
			canvas.scale(Math.max(scaleFactor, 0.8f), Math.max(scaleFactor, 0.8f), halfWidth, halfHeight);

			camera.restore();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int fullWidth,
			int padding, int pageIndex) {
		// Alpha is 255 at rest and falls to 0 at ±1. Any value outside 0..255, which happens when
		// progress goes past ±1, is forced to 0.
		int alpha = (int)((1 - Math.abs(scrollProgress)) * 255);
		if (alpha >= 0 && alpha <= 255) {
			drawable.setAlpha(alpha);
		} else {
			drawable.setAlpha(0);
		}

		if (pageIndex == 0) {
			Paint paint = drawable.getPaint2();
			if (paint != null) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
			}
		}

		return true;
	}

	@Override
	public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int fullWidth,
			int padding) {
		// Clears the additive mode set for page 0 and restores full opacity.
		Paint paint = drawable.getPaint2();
		if (paint != null) {
			paint.setXfermode(null);
		}

		drawable.setAlpha(255);
	}

	@Override
	public boolean clipsToScreenHeight() {
		return true;
	}

	@Override
	public boolean usesChildrenDrawingOrder() {
		return false;
	}

}
