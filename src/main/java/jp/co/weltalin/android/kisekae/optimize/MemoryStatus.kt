/*
 * Holds a free-memory percentage clamped to 0..100 and derives a level: 1 from 30, 2 from 20, 3
 * from 10, else 4. With coolTimeActive, 3 and 4 both become 5, e.g. 12% gives 5;
 * levelIgnoreCoolTime skips that.
 */
package jp.co.weltalin.android.kisekae.optimize

class MemoryStatus(freePercent: Int, val coolTimeActive: Boolean) {

    val freePercent: Int = freePercent.coerceIn(0, 100)
    val level by lazy {
        when {
            this.freePercent >= 30 -> 1
            this.freePercent >= 20 -> 2
            this.freePercent >= 10 -> if (!coolTimeActive) 3 else 5
            else -> if (!coolTimeActive) 4 else 5
        }
    }
    /** The used share, e.g. 30% free is 70% used. */
    val usagePercent: Int
        get() = 100 - freePercent
    val levelIgnoreCoolTime by lazy {
        when {
            this.freePercent >= 30 -> 1
            this.freePercent >= 20 -> 2
            this.freePercent >= 10 -> 3
            else -> 4
        }
    }

    constructor(): this(0, false)

}
