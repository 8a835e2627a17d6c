/*
 * Patterns for the horizontal app drawer test. load starts a BucketLoader request for
 * INITIAL_APP_DRAWER_SCROLL and passes the result to an InitialBucketListener built with 0.
 */
package com.quabevik.aqua.launcher.miffy

import android.content.Context
import androidx.annotation.Keep

/**
 * 初期のアプリドロワーを横方向スクロールに変更するA/Bテスト
 */
@Keep
enum class InitialAppDrawerScrollTestPattern {
    /**
     * デフォルト
     */
    VERTICAL,

    /**
     * 横スクロールに変更
     */
    HORIZONTAL,

    /**
     * 対象外
     */
    IS_NOT_TARGET,
    ;

    companion object {

        @JvmStatic
        val Default: InitialAppDrawerScrollTestPattern = IS_NOT_TARGET

        @JvmStatic
        fun load(context: Context) {
            loadExperiment(context)
        }

        private fun loadExperiment(context: Context) {
            BucketLoader(context).getBucket(
                ExperimentId.INITIAL_APP_DRAWER_SCROLL,
                InitialBucketListener(context, 0)
            )
        }
    }
}
