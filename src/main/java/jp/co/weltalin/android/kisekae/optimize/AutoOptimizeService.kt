/*
 * Runs one background memory optimization pass and reports how much free memory it gained.
 * optimize analyzes on the IO dispatcher, may stop at level 1 (30% or more free), suspends until
 * the defragmenter request completes, then calls back on the main thread and stores the new level
 * through OptimizeUtils.
 */
package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.OptimizeUtils

object AutoOptimizeService {
    val ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
    val FIVE_HOURS_MILLIS = TimeUnit.HOURS.toMillis(5)

    var lastRunTime = 0L
    var autoOptimizeEnabled = false

    fun optimize(
        context: Context,
        shouldCheckMemoryLevel: Boolean,
        callback: (Int) -> Unit
    ) {
        val analyzer = MemoryAnalyzer(context)
        val defrag = MemoryDefragmenter(context)
        CoroutineScope(Dispatchers.IO).launch {
            // A null analysis, like a null defrag result below, ends the job with no callback at
            // all.
            val memoryStatusBefore = analyzer.analyze() ?: return@launch
            if (shouldCheckMemoryLevel) {
                // 空きメモリが十分な場合はなにもしない
                if (memoryStatusBefore.level == 1) return@launch
            }
            val optimizedMemoryStatus = suspendCoroutine<MemoryStatus?> {
                defrag.listener = DefragListener(it)
                defrag.client.service.request(DefragClient.REQUEST, defrag)
            } ?: return@launch
            withContext(Dispatchers.Main) {
                // Gain in percentage points, e.g. 15% free before and 40% after gives 25; it can
                // be zero or negative.
                callback(optimizedMemoryStatus.freePercent - memoryStatusBefore.freePercent)
            }
            OptimizeUtils.updateMemoryLevel(context, optimizedMemoryStatus.level)
        }
    }
}
