/*
 * Stores a resource-id-to-string lookup, by default the application instance's getString, so
 * callers can supply another one.
 */
package jp.co.weltalin.android.kisekae.recommend

import com.quabevik.aqua.launcher.app.LauncherApplication

class RecommendResponseParser @JvmOverloads internal constructor(
    @JvmField val stringResolver: (Int) -> String = {
        LauncherApplication.instance.getString(it)
    }
)
