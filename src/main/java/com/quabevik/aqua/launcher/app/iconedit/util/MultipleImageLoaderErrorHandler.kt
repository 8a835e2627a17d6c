/*
 * Error callback for multi-image loading: shows a failure toast on the view, then still posts the
 * one-shot apply event, ignoring the exception.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.view.View
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import oneshot.SingleUseValue
import ui.ToastUtils

internal class MultipleImageLoaderErrorHandler(val view: View, val viewModel: IconStyleViewModel) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        ToastUtils.showToast(view, R.string.itemicon_toast_failed_add_icon_bg)
        viewModel.postApply(SingleUseValue(Unit))
    }
}
