package shared.lib.android.util.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.customlog.BrowserIntentHelper

/** Builds the intent that opens a web page in the browser the user set for searches. */
class IntentBuilder(context: Context) {
    private val helper = BrowserIntentHelper(context, 0)

    /** Settles the browser setting against what is installed now. */
    fun prepare() = helper.resolveDefaultBrowser()

    fun build(uri: Uri): Intent = helper.createBrowseIntent(uri)
}
