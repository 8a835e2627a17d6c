package androidx.room;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class d0 {
    /**
     * Scales the offset from origin and shifts it, e.g. scaleAndShift(5, 1, 2, 3) = (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndShift(float value, float origin, float scale, float offset) {
        return ((value - origin) * scale) + offset;
    }

    /**
     * Overflow wraps; e.g. combineHash(3, 4, 31) = 217.
     */
    public static int combineHash(int hash1, int hash2, int factor) {
        return (Integer.hashCode(hash1) + hash2) * factor;
    }

    public static ViewModel getViewModel(FragmentActivity activity, Class modelClass) {
        return new ViewModelProvider(activity).get(modelClass);
    }

    public static void appendAll(StringBuilder sb, String first, String second, String third) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
    }

    public static float divideAndShift(float value, float origin, float scale, float offset) {
        // Reverses scaleAndShift with origin and offset swapped: divideAndShift(11, 3, 2, 1) = 5. A zero scale gives
        // infinity or NaN.
        return ((value - origin) / scale) + offset;
    }
}
