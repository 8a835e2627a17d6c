/*
 * Sends the entry cookie for the ENTRY_HOME screen through EICookieSender.
 */
package com.quabevik.aqua.launcher.app

import jp.co.weltalin.android.ult.ual.ScreenName
import app.quasalio.EICookieSender

internal class HomeActivitySendEntryCookie(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        try {
            EICookieSender.send(activity, ScreenName.ENTRY_HOME)
        } catch (e: Exception) {
            // Any exception thrown by send is caught here and not rethrown to the caller.
            LauncherApplication.requireInstance()
        }
    }
}
