/*
 * Work for SequentialWorkExecuter that, when run, stores the given flag in the freeCopyrightTheme
 * launcher preference, ignoring the work state.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import app.cache.SequentialWorkExecuter
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

class SettingValueUpdater(val context: Context, val enabled: Boolean) : SequentialWorkExecuter.Work {

    override fun run(executeContext: SequentialWorkExecuter.WorkState) {
        LauncherPrefsKeys.freeCopyrightTheme.setValue(context, enabled)
    }
}
