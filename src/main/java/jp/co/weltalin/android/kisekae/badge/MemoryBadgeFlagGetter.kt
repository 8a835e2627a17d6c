/*
 * Exposes the SHOW_TEMPORARY_MEMORY_BADGE preference as a (Context) -> Boolean function object.
 */
package jp.co.weltalin.android.kisekae.badge

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

internal object MemoryBadgeFlagGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return LauncherPrefsKeys.SHOW_TEMPORARY_MEMORY_BADGE.getValue(context)
    }
}
