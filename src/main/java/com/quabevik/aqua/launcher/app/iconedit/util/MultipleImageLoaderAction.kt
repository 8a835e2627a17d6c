/*
 * Function object that, when invoked, posts a one-shot apply event to the view model.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import oneshot.SingleUseValue

internal class MultipleImageLoaderAction(val viewModel: IconStyleViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.postApply(SingleUseValue(Unit))
    }
}
