package util

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

/**
 * Memory-level helpers of the optimizer.
 */
object OptimizeUtils {
    /** The memory badge flag follows the level: on while memory is fair or poor (3 or 4). */
    @JvmStatic
    fun updateMemoryLevel(context: Context, level: Int) {
        LauncherPrefsKeys.SHOW_TEMPORARY_MEMORY_BADGE.setValue(context, level == 3 || level == 4)
    }
}
