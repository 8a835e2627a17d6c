package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import jp.co.weltalin.android.saloon.defrag.MemoryOperator
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import jp.co.weltalin.android.saloon.defrag.MemoryAnalyzer as MemoryToolAnalyzer
import jp.co.weltalin.android.saloon.defrag.MemoryStatus as MemoryToolStatus

/**
 * Reads the device's free memory through the memory tool's analyzer. Cool time is the hour after
 * the last optimization (the time MemoryOptimizer stores).
 */
class MemoryAnalyzer(private val context: Context) : MemoryStatusReader {

    /** The current status, or null when memory can't be read. */
    suspend fun analyze(): MemoryStatus? = suspendCoroutine { continuation ->
        MemoryToolAnalyzer(context).operate(StatusCallback(context) { continuation.resume(it) })
    }

    /** Reports onStart, then the status once read; a failed reading reports nothing more. */
    override fun readStatus(listener: MemoryStatusReader.Listener) {
        listener.onStart()
        MemoryToolAnalyzer(context).operate(StatusCallback(context) { status -> status?.let { listener.onSuccess(it) } })
    }

    internal class StatusCallback(private val context: Context, private val result: (MemoryStatus?) -> Unit) :
        MemoryOperator.OperatorCallback {
        override fun onSuccess(status: MemoryToolStatus) {
            result(MemoryStatus(status.freeRate, isCoolTimeActive(context)))
        }

        override fun onFailure() {
            result(null)
        }
    }

    companion object {
        /** The memory tool's last reading (0% free before any), without cool time. */
        fun getMemoryStatus() = MemoryStatus(MemoryToolAnalyzer.getCachedState().freeRate, false)

        fun isCoolTimeActive(context: Context): Boolean {
            val lastOptimized = context.getSharedPreferences("jp.co.weltalin.android.ysmarttool.lib", Context.MODE_PRIVATE)
                .getLong("last_optimized_millis_long", 0L)
            return System.currentTimeMillis() - lastOptimized < AutoOptimizeService.ONE_HOUR_MILLIS
        }
    }
}
