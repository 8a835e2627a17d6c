/*
 * Pairs each icon-editing error state with the drawable, title string and message string used to
 * show it.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.buzzhome.R

enum class ErrorViewResource(
    val imageResId: Int,
    val errorTitleRes: Int,
    val errorMessageResId: Int
) {
    NetworkDisconnect(
        R.drawable.ic_edit_icon_network_error,
        R.string.edit_icon_error_network_title,
        R.string.edit_icon_error_network_message
    ),
    ServerChecking(
        R.drawable.ic_edit_icon_server_checking,
        R.string.edit_icon_error_checking_title,
        R.string.edit_icon_error_checking_message
    ),
    /**
     * ServerNotResponse and ServerUnknownError share one drawable and differ only in their title
     * and message strings.
     */
    ServerNotResponse(
        R.drawable.ic_edit_icon_other_error,
        R.string.edit_icon_error_server_not_response_title,
        R.string.edit_icon_error_server_not_response_message
    ),
    ServerUnknownError(
        R.drawable.ic_edit_icon_other_error,
        R.string.edit_icon_error_unknown_error_title,
        R.string.edit_icon_error_unknown_message
    )
}
