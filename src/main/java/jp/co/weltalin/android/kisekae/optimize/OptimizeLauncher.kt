package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import android.content.Intent
import launch.ActivityStarter

/**
 * Opens the optimize screen (OptimizeViewActivity), which frees memory and shows the result.
 */
object OptimizeLauncher {
    @JvmStatic
    fun launch(context: Context) {
        ActivityStarter.start(context, Intent(context, OptimizeViewActivity::class.java))
    }
}
