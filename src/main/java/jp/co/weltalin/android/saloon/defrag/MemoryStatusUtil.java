/*
 * Converts between memory rates and a progress scale 100 times finer, and maps a MemoryStatus
 * level to a display string resource. Both conversions clamp to the 0–100 rate range, so a round
 * trip returns the clamped rate.
 */
package jp.co.weltalin.android.saloon.defrag;

public class MemoryStatusUtil {
    @SuppressWarnings("unused")
    private static final String TAG = MemoryStatusUtil.class.getSimpleName();

    public static final int INVALID_RESOURCE_ID = -1;
    private static final int COEFFICIENT = 100;

    private MemoryStatusUtil() {
        super();
    }

    /**
     * Clamps before scaling: 45 → 4500, 150 → 10000, -5 → 0.
     */
    public static final int rateToProgress(int pRate) {
        if (pRate < MemoryStatus.MIN_RATE) {
            pRate = MemoryStatus.MIN_RATE;
        } else if (pRate > MemoryStatus.MAX_RATE) {
            pRate = MemoryStatus.MAX_RATE;
        }

        return pRate * COEFFICIENT;
    }

    public static final int progressToRate(int pProgress) {
        // Integer division truncates, so 4599 → 45; clamping then handles out-of-range progress
        // such as 12000 → 100.
        int rate = pProgress / COEFFICIENT;

        if (rate < MemoryStatus.MIN_RATE) {
            rate = MemoryStatus.MIN_RATE;
        } else if (rate > MemoryStatus.MAX_RATE) {
            rate = MemoryStatus.MAX_RATE;
        }

        return rate;
    }

    /**
     * Returns a string resource ID for the level; LEVEL_UNKNOWN and any unlisted value fall to the
     * "none" text.
     */
    public static final int levelToText(int pLevel) {
        int resId = R.string.defrag_memory_status_none;

        switch (pLevel) {
            case MemoryStatus.LEVEL_FINE:
                resId = R.string.defrag_memory_status_fine;
                break;
            case MemoryStatus.LEVEL_GOOD:
                resId = R.string.defrag_memory_status_good;
                break;
            case MemoryStatus.LEVEL_FAIR:
                resId = R.string.defrag_memory_status_fair;
                break;
            case MemoryStatus.LEVEL_POOR:
                resId = R.string.defrag_memory_status_poor;
                break;
            default:
                resId = R.string.defrag_memory_status_none;
        }

        return resId;
    }

}
