/*
 * Runs one memory optimization pass, scanning processes with ActivityManager and PackageManager
 * and handing them to an OptimizeTask. It calls onSkipped when no PackageManager exists or the
 * scanner starts stopped. When the task reports target process names, the finish time is saved to
 * preferences and a result task is posted through the handler.
 */
package jp.co.weltalin.android.ysmarttool.lib.memory.opt

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import androidx.core.content.edit

class MemoryOptimizer(private val context: Context) {

    /**
     * Handler() binds to the Looper of the constructing thread, so results return there;
     * constructing without a Looper throws.
     */
    private val handler = Handler()

    fun optimize(ignoreProcessNames: List<String>, callback: OnFinishOptimizeCallback) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val pm = context.packageManager
        if (pm == null) {
            callback.onSkipped()
            return
        }

        val optimizeHandler = OptimizeHandler(handler, callback)
        val processScanner = ProcessScanner(am, pm)
        if (processScanner.state.isStopped) {
            callback.onSkipped()
            return
        }

        // The timestamp is written before the result is posted.
        val task = OptimizeTask(processScanner, am, ignoreProcessNames) { targetProcessNames ->
            context.getSharedPreferences("jp.co.weltalin.android.ysmarttool.lib", Context.MODE_PRIVATE).edit {
                putLong("last_optimized_millis_long", System.currentTimeMillis())
            }
            // Names are set before posting so the result task reads them when run.
            optimizeHandler.resultTask.processNames = targetProcessNames
            optimizeHandler.handler.post(optimizeHandler.resultTask)
        }
        task.start()
    }
}
