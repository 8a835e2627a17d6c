package com.quabevik.aqua.launcher.app.fenrevio.model

import com.quabevik.aqua.launcher.buzzhome.R

/**
 * Each value carries the string resource shown for that restriction.
 */
enum class ThemeSwitchingRestriction(
    val messageId: Int
) {
    PROHIBIT(R.string.skip_add_replace_dialog_message),
    ALL(R.string.skip_add_replace_dialog_message_wallpaper_only);

    fun isNotProhibited(): Boolean {
        return this != PROHIBIT
    }

    fun isProhibited(): Boolean {
        return this == PROHIBIT
    }

    /**
     * True only for ALL; PROHIBIT returns false.
     */
    fun shouldOverwriteFreeCopyright(): Boolean {
        return this == ALL
    }
}
