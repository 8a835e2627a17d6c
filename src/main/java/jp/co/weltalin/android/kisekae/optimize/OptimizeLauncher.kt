package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.saloon.defrag.ui.DefragActivity
import launch.ActivityStarter

/**
 * Opens the optimize screen, which frees memory and shows the result (DefragActivity, the screen
 * the memory notification opens too).
 */
object OptimizeLauncher {
    @JvmStatic
    fun launch(context: Context) {
        ActivityStarter.start(context, Intent(context, DefragActivity::class.java))
    }
}
