/*
 * Draws a promotion preview in which up to three screenshots fan out behind each other under a
 * ribbon. startShow records the start time and invalidates. Each onDraw then computes progress
 * from elapsed time, lays out every screenshot with its own matrix, and posts frameRunnable again
 * until the effect ends. The screenshot array must be set with setScreenShots before startShow,
 * because onDraw reads its length.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.room.d0;
import androidx.room.p_2;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.ViewUtils;

public class PromotionFenrevioEffectView extends View {
    public static final int DEFAULT_INDEX = 0;

    public final Rect tmpBounds = new Rect();

    public Paint bitmapPaint;
    public Drawable ribbonDrawable;
    public Drawable shadowDrawable;

    /**
     * Posted by onDraw every 1000/60 ms (integer 16 ms) while the effect is running, and removed
     * once it has settled.
     */
    public final Runnable frameRunnable = new p_2(this, 18);
    public boolean animating = false;
    public long startTime = 0;

    public Bitmap[] screenShots;

    public Paint borderPaint;
    public Matrix bitmapMatrix = new Matrix();
    public Matrix shadowMatrix = new Matrix();

    public Interpolator interpolator;

    public PromotionFenrevioEffectView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        final float density = getResources().getDisplayMetrics().density;

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ribbonDrawable = getResources().getDrawable(R.drawable.ic_wallpaper_browse_preview_promotion_ribbon_1);
        shadowDrawable = getResources().getDrawable(R.drawable.ic_wallpaper_preview_shadow);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The outline is one density unit wide, so one pixel on a density-1 screen.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(getResources().getColor(R.color.white_26ffffff));

        // An overshoot with tension 5 swings past the final tilt and settles back, so the side
        // screenshots over-rotate briefly.
        interpolator = new OvershootInterpolator(5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until startShow sets animating, nothing is drawn beyond what the superclass draws.
        if (!animating) {
            return;
        }

        long deltaTime = System.currentTimeMillis() - startTime;

        // Progress stays 0 for the first 300 ms and then runs to 1 over the next 400 ms. For
        // example, 500 ms after start gives (500-300)/400 = 0.5.
        float effectTime = (deltaTime - 300) / 400f;
        if (effectTime < 0)
            effectTime = 0;
        if (effectTime > 1)
            effectTime = 1;
        float effectTimeInterpolated = interpolator.getInterpolation(effectTime);

        // The ribbon fades in twice as fast as the tilt. It is fully opaque once progress reaches
        // 0.5, which is 500 ms after start.
        float alphaFadeIn = effectTime / 0.5f;
        if (alphaFadeIn > 1) alphaFadeIn = 1;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int viewWidth = getWidth() - paddingLeft - paddingRight;
        int viewHeight = getHeight()- paddingTop - paddingBottom;

        final Rect viewRect = new Rect();
        viewRect.left = paddingLeft;
        viewRect.right = paddingLeft + viewWidth;
        viewRect.top = paddingTop;
        viewRect.bottom = paddingTop + viewHeight;

        ViewUtils.fitRect(viewRect, ribbonDrawable.getIntrinsicWidth(), ribbonDrawable.getIntrinsicHeight(), 1, tmpBounds);
        // The ribbon is fitted into the padded area and then moved to the top edge; the first
        // screenshot later shifts it down.
        tmpBounds.offset(0, -tmpBounds.top);

        // The screenshot box is 67.2% of the ribbon's width and as tall as the padded view.
        int SCREENSHOT_WIDTH_RATIO = ((int) (tmpBounds.width() * 0.672f));

        // Drawing runs from the last index to the first, so screenshot 0 is painted last and sits
        // in front.
        for (int index = screenShots.length - 1; index >= 0; --index) {

            final Bitmap bitmapImageItem = screenShots[index];

            int bitmapWidth = bitmapImageItem.getWidth();
            int bitmapHeight = bitmapImageItem.getHeight();

            float screenShotScale;

            // This fits the screenshot inside the box by comparing aspect ratios. For example, a
            // 336x800 box (0.42) and a 1080x1920 bitmap (0.5625) fail the test, so the scale is
            // 336/1080 ≈ 0.311 and the bitmap's height becomes about 597 px.
            if (((float) SCREENSHOT_WIDTH_RATIO / (float) viewHeight) > ((float) bitmapWidth / (float) bitmapHeight)) {
                screenShotScale = viewHeight / (float) bitmapHeight;
            } else {
                screenShotScale = SCREENSHOT_WIDTH_RATIO / (float) bitmapWidth;
            }

            bitmapMatrix.reset();
            shadowMatrix.reset();

            float offsetY = d0.divideAndShift(viewHeight, bitmapHeight * screenShotScale, 2f, paddingTop);

            // Only the front screenshot repositions the ribbon, so the ribbon follows the main
            // image's vertical placement.
            if (index == 0) {
                float ribbonOffsetY = d0.scaleAndShift(bitmapHeight * screenShotScale, tmpBounds.height(), 1f, offsetY);
                tmpBounds.offset(0, (int) ribbonOffsetY);
            }

            // Centres the scaled bitmap horizontally across the full view width, padding included.
            bitmapMatrix.preTranslate((getWidth() - bitmapWidth * screenShotScale) / 2f, offsetY);

            bitmapMatrix.preScale(screenShotScale, screenShotScale, 0, 0);

            boolean drawShadow = true;

            // With exactly two screenshots, the back one is shrunk to 90% around its centre and
            // lifted by 5% of the view height, with no tilt or shadow.
            if (index == 1 && screenShots.length == 2) {
                bitmapMatrix.preScale(0.9f, 0.9f, bitmapWidth/2, bitmapHeight/2);
                bitmapMatrix.preTranslate(0, -viewHeight*0.05f);

                drawShadow = false;
            }
            else if (index == 1) {
                // With three or more, screenshot 1 leans left about its bottom-left corner by up
                // to 6.5 degrees. Its shadow leans only 2 degrees and is scaled to 95% rather than
                // 90%, so it shows beyond the image's edge.
                shadowMatrix.preConcat(bitmapMatrix);
                shadowMatrix.preRotate(-2 * effectTimeInterpolated, 0, bitmapHeight);
                shadowMatrix.preScale(0.95f, 0.95f, 0, bitmapHeight);

                bitmapMatrix.preRotate(-6.5f * effectTimeInterpolated, 0, bitmapHeight);
                bitmapMatrix.preScale(0.9f, 0.9f, 0, bitmapHeight);
            }
            else if (index == 2) {
                // Screenshot 2 mirrors screenshot 1: it turns right about its bottom-right corner
                // with the same angles and scales.
                shadowMatrix.preConcat(bitmapMatrix);
                shadowMatrix.preRotate(2 * effectTimeInterpolated, bitmapWidth, bitmapHeight);
                shadowMatrix.preScale(0.95f, 0.95f, bitmapWidth, bitmapHeight);

                bitmapMatrix.preRotate(6.5f * effectTimeInterpolated, bitmapWidth, bitmapHeight);
                bitmapMatrix.preScale(0.9f, 0.9f, bitmapWidth, bitmapHeight);
            }
            else {
                // Screenshot 0 and any index from 3 up are drawn untilted and without a shadow.
                drawShadow = false;
            }

            canvas.drawBitmap(bitmapImageItem, bitmapMatrix, bitmapPaint);
            canvas.save();
            // The outline is drawn in bitmap coordinates under the same matrix, so it follows the
            // bitmap's scale and tilt exactly.
            canvas.concat(bitmapMatrix);

            canvas.drawRect(0f, 0f, bitmapImageItem.getWidth(), bitmapImageItem.getHeight(), borderPaint);
            canvas.restore();

            if (drawShadow) {
                canvas.save();
                canvas.concat(shadowMatrix);
                shadowDrawable.setBounds(0, 0, bitmapImageItem.getWidth(), bitmapImageItem.getHeight());
                shadowDrawable.draw(canvas);
                canvas.restore();
            }
        }

        // Alpha runs from 0 to 255 with alphaFadeIn.
        ribbonDrawable.setAlpha((int) (alphaFadeIn * 255));
        ribbonDrawable.setBounds(tmpBounds);
        ribbonDrawable.draw(canvas);

        // Keep redrawing at about 60 fps until the effect has finished.
        if (deltaTime > 500 + 200) {
            // After 700 ms progress is already clamped at 1, so the last frame shows the settled
            // layout and posting stops.
            removeCallbacks(frameRunnable);
        } else {
            removeCallbacks(frameRunnable);
            postDelayed(frameRunnable, 1000 / 60);
        }
    }

    /**
     * Starts the effect from its first frame; onDraw then keeps posting frames until it settles.
     */
    public void startShow() {
        startTime = System.currentTimeMillis();
        animating = true;
        invalidate();
    }

    public void setScreenShots(Bitmap[] screenShots) {
        this.screenShots = screenShots;
    }
}
