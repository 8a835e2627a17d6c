package jp.co.weltalin.android.kisekae.optimize

import util.OptimizeUtils

/**
 * The optimizer's result on the optimize screen: the spinning figure stops at the share of memory
 * freed (free after minus free before, not below 0), the circle moves on to the new free share,
 * the memory badge follows the new level, and the screen may now be closed.
 */
class OptimizeDefragListener(private val activity: OptimizeViewActivity) : MemoryDefragmenter.Listener {
    override fun onDefragmented(status: MemoryStatus?) {
        activity.optimizeRunning = true
        val before = activity.memoryStatus.freePercent
        activity.numberShuffleAnimator.stop(((status?.freePercent ?: before) - before).coerceAtLeast(0))
        if (status != null) {
            activity.circleAnimator.showResult(status)
            OptimizeUtils.updateMemoryLevel(activity, status.level)
        }
    }
}
