/*
 * Each error entry bundles a drawable, a message string and a button label resource;
 * ServerChecking passes 0 for the label while ServerUnknownError uses the retry title.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import com.quabevik.aqua.launcher.buzzhome.R

enum class LocalGalleryErrorType(
    internal val imageResId: Int,
    internal val errorMessageResId: Int,
    internal val buttonTextResId: Int
) {
    ServerChecking(
        R.drawable.noti_icon_2,
        R.string.error_msg_service_unavailable,
        0
    ),
    ServerUnknownError(
        R.drawable.noti_icon_3,
        R.string.error_msg_unknown,
        R.string.itemicon_error_retry_button_title
    )
}
