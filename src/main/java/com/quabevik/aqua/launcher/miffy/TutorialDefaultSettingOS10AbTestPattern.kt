/*
 * Buckets for the Android 10 tutorial default setting test. IS_NOT_TARGET, which lies outside the
 * three tested groups, serves as Default.
 */
package com.quabevik.aqua.launcher.miffy

import androidx.annotation.Keep

/**
 * AndroidOSのバージョンが10の端末向けにチュートリアルデフォルト設定画面の変更を検証
 */
@Keep
enum class TutorialDefaultSettingOS10AbTestPattern {

    /**
     * 対象外
     */
    IS_NOT_TARGET,

    /**
     * 対照群
     */
    CONTROL,

    /**
     * メリット
     */
    MERIT,

    /**
     * デメリット
     */
    DEMERIT
    ;

    companion object {
        @JvmStatic
        val Default = IS_NOT_TARGET
    }

}
