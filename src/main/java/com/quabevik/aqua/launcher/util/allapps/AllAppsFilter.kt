package com.quabevik.aqua.launcher.util.allapps

import android.content.Context
import com.quabevik.aqua.launcher.app.BuzzMenuTargetActivity
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity

class AllAppsFilter(val context: Context) {

    companion object {
        /**
         * Two names come from Class.getName and follow their class if it moves; the string literal
         * must be kept in step by hand.
         */
        val excludedActivityNames: Array<String> = arrayOf(
            HomepackbuzzActivity::class.java.name,
            BuzzMenuTargetActivity::class.java.name,
            "com.quabevik.aqua.launcher.app.BuzzEditHomeActivity"
        )
    }

    private val resolver = InternalLauncherAppResolver()
}
