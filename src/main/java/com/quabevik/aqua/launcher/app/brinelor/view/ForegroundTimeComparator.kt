/*
 * Orders pairs by the total foreground time in their usage stats, longest first, because the
 * second pair's time is compared against the first's.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.app.usage.UsageStats
import java.util.Comparator

class ForegroundTimeComparator<T> : Comparator<Pair<T, UsageStats>> {
    override fun compare(o1: Pair<T, UsageStats>, o2: Pair<T, UsageStats>): Int {
        return o2.second.totalTimeInForeground.compareTo(o1.second.totalTimeInForeground)
    }
}
