package app.anim;

import android.view.animation.Interpolator;

import androidx.room.d0;

/**
 * Interpolator that maps the input linearly over a table of evenly spaced values.
 */
abstract public class FloatArrayInterpolator implements Interpolator {

    /**
     * Values at evenly spaced times. element[0] is used at time 0.0 and element[size-1] is used at
     * time 1.0, others are linearly interpolated between.
     */
    public final float[] keyframes;

    /**
     * Time step between two values
     */
    public final float step;

    public FloatArrayInterpolator( final float[] keyframes) {
        this.keyframes = keyframes;
        // Needs at least two keyframes: with one, length - 1 is 0, step becomes Infinity and
        // position turns negative.
        step = 1.0f / (keyframes.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if(input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // Clamping to length - 2 keeps position + 1 in range. Example: 5 values, input 0.6 gives
        // position 2, step 0.25, weight (0.6 - 0.5) / 0.25 = 0.4.
        final int position = Math.min((int) (input * (keyframes.length - 1)), keyframes.length - 2);
        final float quantized = position * step;
        final float weight = (input - quantized) / step;
        final float start = keyframes[position];
        final float end = keyframes[position + 1];
        return d0.scaleAndShift(end, start, weight, start);
    }
}
