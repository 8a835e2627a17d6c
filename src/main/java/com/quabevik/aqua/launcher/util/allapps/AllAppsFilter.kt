package com.quabevik.aqua.launcher.util.allapps

import android.content.Context
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity

class AllAppsFilter(val context: Context) {

    companion object {
        /**
         * The first name comes from Class.getName and follows its class if it moves; the string
         * literals must be kept in step by hand.
         */
        val excludedActivityNames: Array<String> = arrayOf(
            HomepackbuzzActivity::class.java.name,
            "com.quabevik.aqua.launcher.app.BuzzMenuTargetActivity",
            "com.quabevik.aqua.launcher.app.BuzzEditHomeActivity"
        )
    }

    private val resolver = InternalLauncherAppResolver()
}
