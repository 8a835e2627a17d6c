package jp.co.weltalin.android.ysmarttool.lib.memory.opt

import android.app.ActivityManager

/**
 * Stops the background processes of the running user apps, except those named in
 * ignoreProcessNames, on a worker thread, and hands the names of the stopped processes to onFinish.
 */
internal class OptimizeTask(
    private val processScanner: ProcessScanner,
    private val activityManager: ActivityManager,
    private val ignoreProcessNames: List<String>,
    private val onFinish: (List<String>) -> Unit,
) : Thread("MemoryOptimizer") {

    override fun run() {
        val targetProcessNames = ArrayList<String>()
        for (info in processScanner.scan()) {
            if (info.processName in ignoreProcessNames) continue
            info.pkgList?.forEach { activityManager.killBackgroundProcesses(it) }
            targetProcessNames.add(info.processName)
        }
        onFinish(targetProcessNames)
    }
}
