/*
 * Acts on a boolean result. True calls the completion callback with false and shows nothing. False
 * shows the held dialog through DialogUtils.safeShow.
 */
package com.quabevik.aqua.launcher.app

import app.dialog.AlertController2
import com.quabevik.common.ui.dialog.DialogUtils

class DialogCompletionHandler(
    private val onCompletedSetting: (Boolean) -> Unit,
    private val dialog: AlertController2
) : (Boolean) -> Unit {

    override fun invoke(isNeedToShowDialog: Boolean) {
        if (isNeedToShowDialog) {
            onCompletedSetting(false)
        } else {
            DialogUtils.safeShow(dialog)
        }
    }
}
