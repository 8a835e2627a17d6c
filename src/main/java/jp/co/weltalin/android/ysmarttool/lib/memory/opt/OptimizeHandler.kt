/*
 * Pairs a handler with one result runnable that hands processNames to the callback when run.
 */
package jp.co.weltalin.android.ysmarttool.lib.memory.opt

import android.os.Handler

/**
 * Delivers the optimizer's result on the handler's thread.
 */
internal class OptimizeHandler(val handler: Handler, callback: OnFinishOptimizeCallback) {
    val resultTask = ResultTask(callback)

    class ResultTask(private val callback: OnFinishOptimizeCallback) : Runnable {
        // Empty until assigned, so an earlier run reports no stopped processes.
        var processNames: List<String> = emptyList()

        override fun run() {
            callback.onFinishOptimize(processNames)
        }
    }
}
