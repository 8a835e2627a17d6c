/*
 * Holds a memory snapshot as a free percentage, its complementary used percentage, and a level
 * derived from the free rate. Either setter clamps to 0–100, keeps free plus used at 100, and
 * recomputes the level, so all three values stay consistent. The constructors do not clamp:
 * MemoryStatus(150) gives used -50 and LEVEL_UNKNOWN.
 */
package jp.co.weltalin.android.saloon.defrag;

public class MemoryStatus implements Cloneable {
    @SuppressWarnings("unused")
    private static final String TAG = MemoryStatus.class.getSimpleName();

    /**
     * Levels rise as free memory falls, so a higher number means a worse state; MAX_VALUE marks an
     * out-of-range rate.
     */
    public static final int LEVEL_UNKNOWN = Integer.MAX_VALUE;
    public static final int LEVEL_FINE = 1;
    public static final int LEVEL_GOOD = 2;
    public static final int LEVEL_FAIR = 3;
    public static final int LEVEL_POOR = 4;
    public static final int MIN_RATE = 0;
    public static final int MAX_RATE = 100;
    private static final int THRESHOLD_FINE = 40;
    private static final int THRESHOLD_GOOD = 30;
    private static final int THRESHOLD_FAIR = 20;

    private int mFreeRate;
    private int mUsedRate;
    private int mLevel;

    public MemoryStatus() {
        this(MIN_RATE);
    }

    public MemoryStatus(int pFreeRate) {
        super();

        mLevel = detectLevel(pFreeRate);
        mFreeRate = pFreeRate;
        mUsedRate = MAX_RATE - pFreeRate;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setFreeRate(int pRate) {
        // An unchanged value returns early; otherwise setFreeRate(120) stores free 100 and used 0.
        if (pRate != mFreeRate) {
            if (pRate < MIN_RATE) {
                pRate = MIN_RATE;
            } else if (pRate > MAX_RATE) {
                pRate = MAX_RATE;
            }

            mFreeRate = pRate;
            mUsedRate = MAX_RATE - pRate;
            mLevel = detectLevel(mFreeRate);
        }
    }

    public int getFreeRate() {
        return mFreeRate;
    }

    public void setUsedRate(int pRate) {
        // Example: setUsedRate(85) stores free 15, which is below 20, giving LEVEL_POOR.
        if (pRate != mUsedRate) {
            if (pRate < MIN_RATE) {
                pRate = MIN_RATE;
            } else if (pRate > MAX_RATE) {
                pRate = MAX_RATE;
            }

            mUsedRate = pRate;
            mFreeRate = MAX_RATE - pRate;
            mLevel = detectLevel(mFreeRate);
        }
    }

    public int getUsedRate() {
        return mUsedRate;
    }

    /**
     * Checks thresholds from high to low: 45 → FINE, 35 → GOOD, 25 → FAIR, 10 → POOR, -1 or 101 →
     * UNKNOWN.
     */
    private static int detectLevel(int pFreeRate) {
        int level = LEVEL_FINE;

        if (pFreeRate < MIN_RATE || pFreeRate > MAX_RATE) {
            level = LEVEL_UNKNOWN;
        } else if (pFreeRate >= THRESHOLD_FINE) {
            level = LEVEL_FINE;
        } else if (pFreeRate >= THRESHOLD_GOOD) {
            level = LEVEL_GOOD;
        } else if (pFreeRate >= THRESHOLD_FAIR) {
            level = LEVEL_FAIR;
        } else {
            level = LEVEL_POOR;
        }

        return level;
    }

    @Override
    public MemoryStatus clone() {
        // A shallow copy is complete because every field is a primitive; the catch cannot fire
        // since the class implements Cloneable.
        MemoryStatus status = null;

        try {
            status = (MemoryStatus)super.clone();
        } catch (final CloneNotSupportedException e) {
        }

        return status;
    }

}
