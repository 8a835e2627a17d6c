/*
 * Opens the URL passed in EXTRA_URL in a custom tab and closes when the user comes back. The URL
 * is warmed up first, and the tab opens whether the warm-up succeeds or fails. openCustomTab sets
 * tabOpened, and onResume then uses it to finish this screen.
 */
package jp.co.weltalin.cybevio.sso

import android.net.Uri
import android.os.Bundle
import base.BaseActivity
import customtabs.ChromeCustomTabsManager
import customtabs.WarmUpCallback

class ChromeCustomTabsActivity : BaseActivity() {
    lateinit var url:  Uri
    /**
     * Set by openCustomTab after a launch and read in onResume.
     */
    var tabOpened: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = Uri.parse(intent.getStringExtra(EXTRA_URL))

        ChromeCustomTabsManager.getInstance().warmUp(applicationContext, url, object : WarmUpCallback {
            override fun onWarmUpSucceeded() {
                openCustomTab(this@ChromeCustomTabsActivity)
            }

            override fun onWarmUpFailed() {
                openCustomTab(this@ChromeCustomTabsActivity)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Returning from the opened tab closes this screen
        if (tabOpened) {
            finish()
        }
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"

        fun openCustomTab(activity: ChromeCustomTabsActivity) {
            // If no browser package is found, no tab opens and tabOpened stays false, so onResume
            // does not close this screen.
            ChromeCustomTabsManager.getBrowserPackage(activity.applicationContext)?.let { packageName ->
                ChromeCustomTabsManager.getInstance().launchUrl(activity, packageName, activity.url)
                activity.tabOpened = true
            }
        }
    }

}
