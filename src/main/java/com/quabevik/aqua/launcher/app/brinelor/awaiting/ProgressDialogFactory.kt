/*
 * Wraps a replaceable function that builds a ProgressDialog from a nullable Context.
 */
package com.quabevik.aqua.launcher.app.brinelor.awaiting

import android.content.Context
import app.dialog.ProgressDialog

class ProgressDialogFactory(
    val dialogFactory: (Context?) -> ProgressDialog = { context ->
        ProgressDialog(context)
    }
)
