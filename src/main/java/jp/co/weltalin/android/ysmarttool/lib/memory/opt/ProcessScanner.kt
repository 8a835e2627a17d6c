package jp.co.weltalin.android.ysmarttool.lib.memory.opt

import android.app.ActivityManager
import android.content.pm.PackageManager

/**
 * Finds the running user processes. It is stopped when the installed launcher apps could not be
 * read, since every result would then be empty.
 */
internal class ProcessScanner(activityManager: ActivityManager, packageManager: PackageManager) {
    private val runningAppsGetter = RunningAppsGetter(activityManager, packageManager)

    val state: State
        get() = if (runningAppsGetter.hasError()) State.STOPPED else State.READY

    @Suppress("DEPRECATION")
    fun scan(): List<ActivityManager.RunningAppProcessInfo> = runningAppsGetter.runningUserProcesseList

    enum class State {
        READY, STOPPED;

        val isStopped: Boolean
            get() = this == STOPPED
    }
}
