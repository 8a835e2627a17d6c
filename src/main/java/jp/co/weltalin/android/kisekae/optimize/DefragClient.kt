package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import android.os.Handler
import android.os.Looper
import jp.co.weltalin.android.saloon.defrag.MemoryDefragger

/**
 * Runs the memory tool's defragger (MemoryOptimizer, then a new measurement) on the main thread,
 * whatever thread asks, and reports to the requesting MemoryDefragmenter's listener.
 */
class DefragClient(context: Context) {
    val service = Service(context)

    class Service(private val context: Context) {
        private val handler = Handler(Looper.getMainLooper())

        fun request(request: Int, defrag: MemoryDefragmenter) {
            handler.post {
                MemoryDefragger(context).operate(MemoryAnalyzer.StatusCallback(context) { defrag.listener?.onDefragmented(it) })
            }
        }
    }

    companion object {
        const val REQUEST = 1
    }
}
