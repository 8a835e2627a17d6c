package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * The error view of a gallery page, put into its parent, with what went wrong and how to retry.
 */
class ErrorViewState(
    context: Context,
    parent: ViewGroup,
    val tap: LocalGalleryErrorTap,
    val type: LocalGalleryErrorType,
    val retry: () -> Unit
) {
    val view: View = LayoutInflater.from(context).inflate(R.layout.itemicon_list_error_view, parent, false)
        .also { parent.addView(it) }
}
