/*
 * Shared launcher helpers: URL-safe Base64 encoding, binary search over the sorted prefix of
 * primitive arrays, growth sizes for such arrays, rendering a drawable into a bitmap, null-safe
 * equality, bold or normal text styling, and a lazily created four-thread pool. The pool lives in
 * the static executor field. submit creates it, and isExecutorActive clears it once it has been
 * shut down, both while holding the CfHelpers class lock.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;

import com.quabevik.aqua.launcher.view.AsyncIconDrawable;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CfHelpers {
    /**
     * Created by submit and reset to null by isExecutorActive; this class reads and writes it only
     * under the CfHelpers class lock.
     */
    public static ExecutorService executor;

    public static final CfHelpers INSTANCE = new CfHelpers();

    public static final int[] EMPTY_INTS = new int[0];

    public static final long[] EMPTY_LONGS = new long[0];

    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public CfHelpers() {
    }

    public static final String encodeUrlSafeBase64(byte[] bytes) {
        // The URL-safe alphabet swaps '+' and '/' for '-' and '_', and the flags drop '=' padding
        // and line breaks, so the result fits in a URL or file name as one token.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Searches only the first size entries, which must be sorted ascending, and returns the match
     * index or the complement of the insertion point. Example: values {2,5,9}, size 3, target 6:
     * mid 1 holds 5, so low becomes 2; mid 2 holds 9, so high becomes 1; the loop ends and ~2 = -3
     * is returned, from which a caller recovers insertion index 2.
     */
    public static int binarySearchInts(int[] values, int size, int target) {
        int high = size - 1;
        int low = 0;

        while (low <= high) {
            // This parses as (low + high) >>> 1; the unsigned shift keeps the midpoint right even
            // if the sum overflows int.
            int mid = low + high >>> 1;
            int value = values[mid];
            if (value < target) {
                low = mid + 1;
            } else {
                if (value <= target) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return ~low;
    }

    /**
     * Same search as binarySearchInts over long values; a negative result is the bitwise
     * complement of where target would be inserted.
     */
    public static int binarySearchLongs(long[] values, int size, long target) {
        int high = size - 1;
        int low = 0;

        while (low <= high) {
            int mid = low + high >>> 1;
            long value = values[mid];
            if (value < target) {
                low = mid + 1;
            } else {
                if (value <= target) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return ~low;
    }

    /**
     * The two bitmap-backed drawable types hand back the bitmap they already hold. Any other
     * drawable is rendered into a new ARGB_8888 bitmap at its intrinsic size, which must be
     * positive because createBitmap rejects zero or negative dimensions.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof ScaledBitmapDrawable) {
            bitmap = ((ScaledBitmapDrawable) drawable).bitmap;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (drawable instanceof AsyncIconDrawable) {
                // Reload with async loading switched off (a synchronous load), then restore the
                // previous setting
                AsyncIconDrawable iconDrawable = (AsyncIconDrawable) drawable;
                boolean lazyLoad = iconDrawable.loadEnabled;
                iconDrawable.loadEnabled = false;
                iconDrawable.reload();
                iconDrawable.loadEnabled = lazyLoad;
            }
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Changes the drawable's own bounds as a side effect, so that it draws across the
            // whole bitmap.
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * True when both are null or the same object, otherwise defers to first.equals; a null first
     * with a non-null second gives false.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == second || first != null && first.equals(second);
    }

    public static int idealIntArraySize(int size) {
        // Scales the element count to bytes and back. Example: size 10 is 40 bytes, rounded up to
        // 52, giving 13 ints.
        return idealByteArraySize(size * 4) / 4;
    }

    public static int idealLongArraySize(int size) {
        // Example: size 10 is 80 bytes, rounded up to 116, and 116 / 8 gives 14 longs.
        return idealByteArraySize(size * 8) / 8;
    }

    /**
     * Also drops a shut-down or terminated pool, so the next submit builds a fresh one.
     */
    public static synchronized boolean isExecutorActive() {
        ExecutorService current = executor;
        if (current == null) {
            return false;
        }
        if (!current.isShutdown() && !current.isTerminated()) {
            return true;
        }
        executor = null;
        return false;
    }

    /**
     * Creates the pool on first use or after isExecutorActive cleared it; the lock keeps two
     * callers from each creating a pool.
     */
    public static Future submit(Runnable runnable) {
        synchronized (CfHelpers.class) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(4);
            }
            return executor.submit(runnable);
        }
    }

    public SpannableString styleText(String text, boolean bold) {
        SpannableString styled = new SpannableString(text);
        StyleSpan span;
        if (bold) {
            // The span covers the whole text.
            span = new StyleSpan(Typeface.BOLD);
        } else {
            span = new StyleSpan(Typeface.NORMAL);
        }

        styled.setSpan(span, 0, text.length(), 0);
        return styled;
    }

    /** Returns the smallest value of the form 2^n - 12 (n from 4 to 31) not below the given size. */
    public static int idealByteArraySize(int size) {
        for (int exponent = 4; exponent < 32; exponent++) {
            // At exponent 31 the shift gives Integer.MIN_VALUE, and subtracting 12 wraps to
            // 2147483636, which is 2^31 - 12. Example: size 100 exceeds 4, 20 and 52, so exponent
            // 7 returns 116.
            int candidate = (1 << exponent) - 12;
            if (size <= candidate) {
                return candidate;
            }
        }
        // Only sizes above 2147483636 reach this line, and they come back unchanged.
        return size;
    }

}
