/*
 * Serves an animation of RectF values: each evaluate call writes every edge of the one shared
 * result from the matching edges of start and end and the fraction, so all calls return the same
 * instance, which the next call overwrites.
 */
package com.quabevik.common.ui.imagecrop;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

import androidx.room.d0;

public class RectFEvaluator implements TypeEvaluator {
    public final RectF result = new RectF();

    public RectFEvaluator(CropView view) {}

    @Override
    public Object evaluate(float fraction, Object start, Object end) {
        RectF s = (RectF)start;
        RectF e = (RectF)end;
        result.left = d0.scaleAndShift(e.left, s.left, fraction, s.left);
        result.top = d0.scaleAndShift(e.top, s.top, fraction, s.top);
        result.right = d0.scaleAndShift(e.right, s.right, fraction, s.right);
        result.bottom = d0.scaleAndShift(e.bottom, s.bottom, fraction, s.bottom);
        return result;
    }
}
