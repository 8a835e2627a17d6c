/*
 * Draws a loading indicator: the background drawable fills the bounds, and three white circles in
 * a row grow, rise and fade one after another in a repeating cycle. start() posts a runnable that
 * reschedules itself every 16 ms and invalidates, so draw() runs on each frame. draw() turns the
 * clock into a cycle progress t from 0 to 1, and getSplitedFactor gives each circle its own third
 * of that range. The running flag is set by every scheduleSelf call and cleared only by stop().
 */
package com.quabevik.aqua.launcher.app.dialog;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.quabevik.aqua.launcher.libcore.R;

public class BuzzBalloonLoadingDrawable extends Drawable implements Animatable {

    private static final int NUMBER_OF_CIRCLE = 3;
    private static final float FACTOR_CIRCLE_SIZE_OF_WIDTH = 0.12f;
    private static final float POS_CIRCLE_LEFT = 0.304f;
    private static final float POS_CIRCLE_TOP = 0.213f;
    private static final float POS_CIRCLE_MARGIN = 0.200f;
    private static final float ROTATE_ANI_STARTING_OFFSET = 0.7f;
    private static final int NUMBER_OF_DIRECTION = 4;
    private static final int DIRECTION_FROM_LEFT = 0;
    private static final int DIRECTION_FROM_TOP = 1;
    private static final int DIRECTION_FROM_RIGHT = 2;
    private static final int DIRECTION_FROM_BOTTOM = 3;
    /**
     * A cycle is DELAY_TIME (300 ms) of rest at t = 0 followed by this 600 ms ramp, about 900 ms
     * in all.
     */
    private static final long CYCLE_DURATION = 600; // 0.6 sec
    private static final long FRAME_DURATION = 1000 / 60; 
    private Rect renderBounds = new Rect();
    private Drawable bgDrawable;
    /**
     * Each run queues the next frame before invalidating, so the loop continues until stop()
     * removes the pending run.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleSelf(mUpdateRunnable, getNextFrameSchedulingTime());
            invalidateSelf();
        }
    };
    private float[] circleScaleTable = new float[NUMBER_OF_CIRCLE];
    private final Paint[] circlePaint = new Paint[NUMBER_OF_CIRCLE];
    private final float MAX_CIRCLE_SCALE = 1.6f;
    private final float MIN_ALPHA = 0.0f;
    private final float MAX_ALPHA = 1.0f;
    private FloatEvaluator floatEvaluator = new FloatEvaluator();
    
    private final long DELAY_TIME = 300;
    private boolean running = false;
    /**
     * Starts at 0, so the first draw sees a large elapsed time and starts a fresh cycle from the
     * current uptime.
     */
    private long lastCycleStringTime = 0;
    
    private Interpolator interpolator = new DecelerateInterpolator();
    
    public BuzzBalloonLoadingDrawable(Context context) {
        Resources res = context.getResources(); 
        bgDrawable = res.getDrawable(R.drawable.bg_buzz_balloon_loading);
        
        for(int i = 0; i < NUMBER_OF_CIRCLE; i++) {
            circlePaint[i] = new Paint();
            circlePaint[i].setColor(Color.WHITE);
            circlePaint[i].setAntiAlias(true);
        }
    }

    /**
     * Alpha and color filter reach only the background; each draw sets the circle alpha again.
     */
    @Override
    public void setAlpha(int alpha) {
        bgDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bgDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
         return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns early when already running, so a second call does not post an extra frame.
     */
    public void start() {
        if (isRunning()) return;
        scheduleSelf(mUpdateRunnable, getNextFrameSchedulingTime());
        invalidateSelf();
    }

    public void stop() {
        if(isRunning()) {
            running = false;
            unscheduleSelf(mUpdateRunnable);
        }
    }

    /**
     * Overridden so that both start() and each frame's reschedule mark the drawable as running.
     */
    public void scheduleSelf(Runnable what, long when) {
        running = true;
        super.scheduleSelf(what, when);
    }
    
    public boolean isRunning() {
        return running;
    }
    
    @Override
    public void draw(Canvas canvas) {
        float t = getNormalizedAnimationOffset();
        
        bgDrawable.setBounds(getBounds());
        bgDrawable.draw(canvas);
        
        int w = getBounds().width();
        int h = getBounds().height();
        
        // For a width of 100, the radius is 6, the first centre x is (int)(30.4 + 6) = 36, and the
        // centres step by 20: 36, 56 and 76.
        float circleRadius = w * FACTOR_CIRCLE_SIZE_OF_WIDTH / 2;
        int firstCenterX = (int)(w * POS_CIRCLE_LEFT + circleRadius); 
        int firstCenterY = (int)(h * POS_CIRCLE_TOP + circleRadius);
        int circleMargin = (int)(w * POS_CIRCLE_MARGIN);
        
        for(int i = 0; i < NUMBER_OF_CIRCLE; i++) {
            int curCX = firstCenterX + circleMargin * i;
            int curCY = firstCenterY;
            
            // innerT is 0 before this circle's third of the cycle and 1 after it. It takes alpha
            // from 255 to 0, scales the radius from 1 to 1.6 times, and lifts the centre by up to
            // one radius.
            float innerT = getSplitedFactor(t, i, NUMBER_OF_CIRCLE);
            int alpha = (int)(255 * floatEvaluator.evaluate(1 - innerT, MIN_ALPHA, MAX_ALPHA));
            float moveY = -circleRadius * innerT;
            
            circlePaint[i].setAlpha(alpha);
            circleScaleTable[i] = floatEvaluator.evaluate(innerT, 1f, MAX_CIRCLE_SCALE);
            canvas.drawCircle(curCX, curCY + moveY, circleScaleTable[i] * circleRadius, circlePaint[i]);
        }
    }
    
    /**
     * Maps origin in [0, 1] to progress within slot curIndex of splitterCount equal slots. With 3
     * slots and origin 0.5, slot 1 covers 0.333 to 0.667 and returns (0.5 - 0.333) / 0.333 = 0.5,
     * slot 0 returns 1 and slot 2 returns 0.
     */
    private float getSplitedFactor(float origin, int curIndex, int splitterCount) {
        float intervalRange = 1.0f / splitterCount;
        float curMaxValue = intervalRange * (curIndex + 1);
        float curMinValue = intervalRange * (curIndex);
        
        if(origin > curMaxValue) {
            return 1.0f;
        } else if(origin < curMinValue) {
            return 0.0f;
        } else {
            return (origin - curMinValue) / intervalRange;
        }
    }
    
    private long getNextFrameSchedulingTime() {
        return SystemClock.uptimeMillis() + FRAME_DURATION;
    }
    
    /**
     * Returns 0 during the first 300 ms of a cycle, then rises linearly to 1 at 900 ms. Once more
     * than 900 ms have passed, elapsed time drops to 0 and the cycle restarts from now, so the
     * result stays within 0 to 1.
     */
    private float getNormalizedAnimationOffset() {
        long curTime = SystemClock.uptimeMillis();
        long pastTimeInMS = curTime - lastCycleStringTime;
        
        if(pastTimeInMS > (DELAY_TIME + CYCLE_DURATION)) {
            pastTimeInMS -= pastTimeInMS;
            lastCycleStringTime = curTime;
        }
        
        if(pastTimeInMS < DELAY_TIME) {
            return 0f;
        }
        
        return (pastTimeInMS - DELAY_TIME) / (float) CYCLE_DURATION;
    }

    @Override
    public int getIntrinsicWidth() {
        return bgDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bgDrawable.getIntrinsicHeight();
    }
}
