/*
 * Writes the SHOW_TEMPORARY_MEMORY_BADGE preference, exposed as a (Context, Boolean) -> Unit
 * function object.
 */
package jp.co.weltalin.android.kisekae.badge

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

internal object MemoryBadgeFlagSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, show: Boolean) {
        LauncherPrefsKeys.SHOW_TEMPORARY_MEMORY_BADGE.setValue(context, show)
    }
}
