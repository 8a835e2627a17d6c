/*
 * A singleton dialog callback that ignores the dialog it receives, null included.
 */
package com.quabevik.aqua.launcher.app

import android.app.Dialog

internal object IgnoreDialogCallback : (Dialog?) -> Unit {
    override fun invoke(dialog: Dialog?) {
    }
}
