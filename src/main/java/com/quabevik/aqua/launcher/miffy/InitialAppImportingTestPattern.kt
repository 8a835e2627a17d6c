/*
 * Reads the stored bucket for the app importing test and starts its fetch. load sends
 * INITIAL_APP_IMPORTING through BucketLoader to an InitialBucketListener built with 4.
 */
package com.quabevik.aqua.launcher.miffy

import android.content.Context
import androidx.annotation.Keep
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import java.util.Locale

@Keep
enum class InitialAppImportingTestPattern {
    CONTROL, TEST

    ;

    companion object {

        @JvmStatic
        fun find(context: Context): InitialAppImportingTestPattern {
            val bucketId = LauncherPrefsKeys.INITIAL_APP_IMPORTING_BUCKET_ID.getValue(context)

            return values().firstOrNull {
                // Both sides are lowercased before comparing, so a stored "test" or "TEST" gives
                // TEST. An empty or unknown value matches nothing and falls back to CONTROL.
                it.name.toLowerCase(Locale.getDefault()) == bucketId.toLowerCase(Locale.getDefault())
            } ?: CONTROL
        }

        @JvmStatic
        val Default = CONTROL

        @JvmStatic
        fun load(context: Context) {
            loadExperiment(context)
        }

        private fun loadExperiment(context: Context) {
            BucketLoader(context).getBucket(
                ExperimentId.INITIAL_APP_IMPORTING,
                InitialBucketListener(
                    context,
                    4
                )
            )
        }
    }

    /**
     * インポート機能の新パターンのAB検証の対象か否か
     */
    fun shouldShowNewPatternAppImporting() = this == TEST
}
