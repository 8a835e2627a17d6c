/*
 * Names how an icon was customized, each with the message its snackbar shows; `APP` and `NONE` use
 * the same message.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R

enum class AppIconCustomize(@StringRes val snackbarMessageId: Int) {
    ICON(R.string.message_icon_setting_option_bar),
    APP(R.string.message_app_setting_option_bar),
    NONE(R.string.message_app_setting_option_bar),
}
