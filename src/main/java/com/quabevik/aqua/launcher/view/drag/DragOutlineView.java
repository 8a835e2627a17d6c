/*
 * Shows the image being dragged as a floating view sized to that image, and prepares a separate
 * outlined copy of it. The constructor falls back to the launcher icon when no bitmap is given,
 * and sizes the layout params to the bitmap, or to the platform app icon size when no bitmap is
 * available. It then draws an inset copy of the bitmap into a new ARGB bitmap and has the shared
 * ShadowRenderer turn that copy into an outline. onDraw paints the original bitmap through a Paint
 * whose color and mask filters callers can swap. animateToDropArea and animateScale build 150 ms
 * decelerating animators and store their start values in the anim and scale fields first.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.animation.CropAnimatorUpdateListener;
import com.quabevik.aqua.launcher.app.view.appdrawer.AnimationUpdateHandler;
import com.quabevik.aqua.launcher.buzzhome.R;
import logging.ErrorLogger;

@SuppressLint({"ViewConstructor"})
public class DragOutlineView extends View {
    // One renderer is shared by every instance, and its Paints and offset array are reused on each
    // drawOutline call.
    public static ShadowRenderer shadowRenderer = new ShadowRenderer();
    public Bitmap bitmap;
    public int offsetX;
    public int offsetY;
    public Rect dropAreaRect;
    public Paint paint = new Paint();
    public Bitmap outlineBitmap;
    public float scaleXStart;
    public float scaleYStart;
    public float animOffsetX;
    public float animOffsetY;

    public DragOutlineView(Context context, Bitmap bitmap, int offsetX, int offsetY) {
        super(context);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // A null bitmap is replaced by the launcher icon, which can itself be null if that
        // resource is not a BitmapDrawable.
        if(bitmap == null)
            bitmap = getFallbackBitmap();
        DragLayer.LayoutParams layoutParams;
        if(bitmap != null)
            layoutParams = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        else {
            // Without any bitmap the view still gets a square layout of the platform app icon
            // size, but bitmap and outlineBitmap stay null.
            int iconSize = getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            layoutParams = new DragLayer.LayoutParams(iconSize, iconSize);
        }
        setLayoutParams(layoutParams);
        if(bitmap != null) {
            this.bitmap = bitmap;
            Bitmap dest = null;
            try {
                Canvas canvas = new Canvas();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int sborder = 2;
                Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                // The scale insets the image by at least sborder pixels on each side. For a 100x80
                // bitmap, min(96/100, 76/80) is 0.95, which gives 95x76 placed from (2,2) to
                // (97,78) inside a 100x80 result.
                float scale = Math.min((float) (w-sborder*2) / (float)bitmap.getWidth(),(float)(h-sborder*2) / (float)bitmap.getHeight());
                int w2 = (int) ((float)bitmap.getWidth() * scale);
                int h2 = (int) ((float)bitmap.getHeight() * scale);
                Rect dst = new Rect(0,0,w2,h2);
                dst.offset((w-w2)/2, (h-h2)/2);
                Bitmap result = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                canvas.setBitmap(result);
                canvas.drawBitmap(bitmap,src,dst,null);
                // drawOutline replaces the contents of result with an outline built from the inset
                // image, and the margin leaves room at the edges.
                shadowRenderer.drawOutline(result,canvas,-1776412,-1776412);
                canvas.setBitmap(null);
                dest = result;
            } catch(Throwable t) {
                ErrorLogger.logError(t);
            }
            outlineBitmap = dest;
        }
    }

    public Bitmap getOutlineBitmap() {
        return outlineBitmap;
    }
    public Bitmap getBitmap() { return bitmap; }

    public Bitmap getFallbackBitmap() {
        Bitmap bitmap = null;
        Resources resources = this.getContext().getResources();
        Drawable drawable = resources.getDrawable(R.drawable.ic_launcher);
        // Only a BitmapDrawable yields a bitmap here, and any other drawable type gives null.
        if(drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws at the view origin through paint, so filters set by setColorFilter or
        // setMaskFilter apply. With no bitmap nothing is drawn.
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly to the bitmap and ignores the parent's specs. Without a bitmap the
        // default View measuring applies.
        if(bitmap != null)
            setMeasuredDimension(bitmap.getWidth(),bitmap.getHeight());
        else
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    // invalidate makes the next onDraw use the new filter.
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidate();
    }

    public void setMaskFilter(MaskFilter filter) {
        paint.setMaskFilter(filter);
        invalidate();
    }

    // The rect is kept by reference, and animateToDropArea modifies it in place.
    public void setDropAreaRect(Rect rect) {
        this.dropAreaRect = rect;
    }

    public void animateToDropArea(Animator.AnimatorListener listener) {
        // Without a drop area the listener is told at once that the animation ended, with a null
        // animator, and nothing animates. The listener must not be null in that case.
        if(dropAreaRect == null) {
            listener.onAnimationEnd(null);
            return;
        }

        // Animates a value from 1 to 0 over 150 ms, and the given listener is notified through
        // this same animator.
        ValueAnimator alphaAnim = new ValueAnimator();
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setFloatValues(1.0f,0);
        alphaAnim.setDuration(150);
        alphaAnim.addListener(listener);
        alphaAnim.addUpdateListener(new AnimationUpdateHandler(this,3));

        // Shrink the drop area so it is centered on a rect of this view's size
        Rect rect = dropAreaRect;
        // Both deltas are negative when the view is larger than the rect. A view 100 wide and a
        // rect 60 wide give dx = -20, so left moves out by 20 and right moves out by 20, giving a
        // rect 100 wide around the same centre.
        int dx = -(getWidth() - rect.width()) / 2;
        int dy = -(getHeight() - rect.height()) / 2;
        rect.left += dx;
        rect.top += dy;
        rect.right -= dx;
        rect.bottom -= dy;

        // These are recorded before start so they reflect the view's position at the moment the
        // animation begins.
        animOffsetX = getTranslationX() - dropAreaRect.left;
        animOffsetY = getTranslationY() - dropAreaRect.top;

        alphaAnim.start();
    }

    // Returns an unstarted animator over the given values, which the caller must start. The start
    // scales are captured at creation, so changes to scale between this call and start are not
    // reflected in them. listener may be null.
    public ValueAnimator animateScale(Animator.AnimatorListener listener,float... values) {
        ValueAnimator alphaAnim = new ValueAnimator();
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setFloatValues(values);
        alphaAnim.setDuration(150);
        if(listener!=null)
            alphaAnim.addListener(listener);
        alphaAnim.addUpdateListener(new CropAnimatorUpdateListener(this,2));

        scaleXStart = getScaleX();
        scaleYStart = getScaleY();

        return alphaAnim;
    }

    // The cast relies on the DragLayer.LayoutParams set in the constructor still being in place.
    // Params of any other type would throw ClassCastException.
    @Override
    public DragLayer.LayoutParams getLayoutParams() {
        return (DragLayer.LayoutParams) super.getLayoutParams();
    }

}
