/*
 * Draws an animated drop marker for a target view as a drag moves between drop locations. Two
 * DropDrawable slots take turns. Each location change grows the next slot from half to full size
 * at the new rectangle, while the previous slot shrinks from its current size to nothing. Every
 * animation frame invalidates the target view, and the view must call draw from its own drawing
 * for the markers to appear. disappearAll shrinks both slots.
 */
package com.quabevik.aqua.launcher.app.view.folder;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.libcore.R;

public class FolderDropDrawer {
    private static final long DURATION_APPEAR_ANI = 150l;
    private static final long DURATION_DISAPPEAR_ANI = 150l;
    private static final float APPEAR_START_SCALE_FACTOR = 0.5f;
    private static final float APPEAR_END_SCALE_FACTOR = 1.0f;
    private static final float DISAPPEAR_END_SCALE_FACTOR = 0.0f;
    private static final int NUMBER_OF_DROPS = 2;
    
    private View targetView;
    /**
     * Two slots let the old marker finish shrinking while the new one grows.
     */
    private DropDrawable[] dropDrawables = new DropDrawable[NUMBER_OF_DROPS];
    private int curDrwableIndex;
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    public FolderDropDrawer(View target) {
        this.targetView = target;
        // -1 means no slot has been used yet, so the first location change has nothing to shrink.
        curDrwableIndex = -1;
        
        for (int i=0;i<NUMBER_OF_DROPS;++i) {
            dropDrawables[i] = new DropDrawable();
            // Each slot paints the folder background resource and starts hidden, because its
            // animator has no value yet.
            dropDrawables[i].setDropDrawable(getDefaultDrawable());
            dropDrawables[i].getAnimator().addUpdateListener(animatorUpdateListener);
        }
    }
    
    private Drawable getDefaultDrawable() {
        return targetView.getContext().getResources().getDrawable(R.drawable.ic_folder_bg);
    }
    
    public void draw(Canvas canvas) {
        for (int i=0;i<NUMBER_OF_DROPS;++i) {
            dropDrawables[i].draw(canvas);
        }
    }
    
    public void changeDropLoacation(Rect newRect) {
        // The previous index must be read before getNextDrawableIndex overwrites the current one,
        // or the wrong slot would be shrunk.
        int prevDrawableIndex = curDrwableIndex;
                
        int dropRectIndex = getNextDrawableIndex();
        DropDrawable dropDrawable = dropDrawables[dropRectIndex];
        dropDrawable.setRect(newRect);
        ValueAnimator alphaAnimator = dropDrawable.getAnimator();
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(DURATION_APPEAR_ANI);
        // The animated value is the scale factor used in DropDrawable.draw: 0.5 to 1.0 over 150
        // ms, slowing toward the end.
        alphaAnimator.setFloatValues(APPEAR_START_SCALE_FACTOR, APPEAR_END_SCALE_FACTOR);
        alphaAnimator.start();
        
        startDisappearAnim(prevDrawableIndex);
    }

    public void disappearAll() {
        for (int i=0;i<NUMBER_OF_DROPS;++i) {
            startDisappearAnim(i);
        }
    }

    public void invalidate() {
        targetView.invalidate();
    }
    
    private int getNextDrawableIndex() {
        // Cycles -1, 0, 1, 0, 1 and so on.
        curDrwableIndex = (curDrwableIndex+1)%NUMBER_OF_DROPS;
        return curDrwableIndex;
    }
    
    private void startDisappearAnim(int drawableIndex) {
        if (drawableIndex != -1) {
            DropDrawable dropDrawable = dropDrawables[drawableIndex];
            ValueAnimator alphaAnimator = dropDrawable.getAnimator();
            // Shrinks from the slot's current scale, so a slot stopped mid-grow does not jump back
            // to full size. Slots already at scale 0 or never animated are skipped.
            float curValue = dropDrawable.getLastAnimatedValue();
            if (curValue <= 0)
                return;
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            alphaAnimator.setFloatValues(curValue, DISAPPEAR_END_SCALE_FACTOR);
            alphaAnimator.setDuration(DURATION_DISAPPEAR_ANI);
            alphaAnimator.start();
        }
    }
    
    /**
     * One marker slot; its animator's current value is the scale at which the wrapped drawable is
     * painted inside dropRect.
     */
    class DropDrawable extends Drawable {
        private Drawable d;
        private int alpha = 0xff;
        private Rect dropRect= new Rect();
        private ValueAnimator valueAnimator = new ValueAnimator();

        public DropDrawable() {
        }
        
        public void setDropDrawable(Drawable d) {
            this.d = d;
        }
        
        public void setRect(Rect newRect) {
            dropRect.set(newRect);
        }
        
        @Override
        public void draw(Canvas canvas) {
            float aniScale = getLastAnimatedValue();
            // Scale 0, or no value yet, means the slot is hidden.
            if (aniScale <= 0)
                return;
            
            if (d != null) {
                canvas.save();
                
                canvas.translate(dropRect.left, dropRect.top);
                int dWidth = dropRect.width();
                int dHeight = dropRect.height();
                // Scales about the rectangle's centre after moving the origin to its top-left
                // corner. A 100x80 rectangle at scale 0.5 paints a 50x40 image at offset 25,20
                // inside it.
                canvas.scale(aniScale, aniScale, (dWidth/2), (dHeight/2));
                d.setAlpha(alpha);
                d.setBounds(0, 0, dWidth, dHeight);
                d.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
        
        public ValueAnimator getAnimator() {
            return valueAnimator;
        }

        public float getLastAnimatedValue() {
            Float value = (Float)getAnimator().getAnimatedValue();
            // getAnimatedValue gives null before any values are set, which counts as scale 0.
            return value==null?0:value.floatValue();
        }
    }
}
