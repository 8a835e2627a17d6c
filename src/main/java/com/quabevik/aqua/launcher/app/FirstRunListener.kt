/*
 * After a referrer fetch, marks the referrer as applied whether it succeeded or failed. On failure
 * it first shows a referrer notification with the message, but only if the flag wasn't already
 * true. Any error from that step is logged, and the flag is still set.
 */
package com.quabevik.aqua.launcher.app

import logging.ErrorLogger
import app.referrer.ReferrerFetcher

class FirstRunListener(private val activity : HomeActivity) : ReferrerFetcher.ReferrerListener {
    override fun onSuccess() {
        LauncherPrefsKeys.ReferrerPrefs.IS_APPLIED_REFERRER.setValue(activity, true)
    }

    override fun onFailure(message: String) {
        try {
            if(LauncherPrefsKeys.ReferrerPrefs.IS_APPLIED_REFERRER.getValue(activity) != true) {
                HomeActivity.showReferrerNotification(activity, message)
            }
        } catch (t : Throwable) {
            ErrorLogger.log(t)
        }
        LauncherPrefsKeys.ReferrerPrefs.IS_APPLIED_REFERRER.setValue(activity, true)
    }
}
