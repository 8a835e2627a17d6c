package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import android.os.Handler
import android.os.Looper
import jp.co.weltalin.android.saloon.defrag.MemoryDefragger

/** The optimize screen's name for it: task.executor.execute(DefragmentTask.defaultCommand, defrag). */
typealias DefragmentTask = DefragClient

/**
 * Runs the memory tool's defragger (MemoryOptimizer, then a new measurement) on the main thread,
 * whatever thread asks, and reports to the requesting MemoryDefragmenter's listener.
 */
class DefragClient(context: Context) {
    val service = Service(context)
    val executor: Service
        get() = service

    class Service(private val context: Context) {
        private val handler = Handler(Looper.getMainLooper())

        fun request(request: Int, defrag: MemoryDefragmenter) {
            handler.post {
                MemoryDefragger(context).operate(MemoryAnalyzer.StatusCallback(context) { defrag.listener?.onDefragmented(it) })
            }
        }

        fun execute(command: Int, defrag: MemoryDefragmenter) = request(command, defrag)
    }

    companion object {
        const val REQUEST = 1
        const val defaultCommand = REQUEST
    }
}
