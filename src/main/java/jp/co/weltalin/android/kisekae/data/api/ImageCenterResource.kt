/*
 * Builds the badge and configuration JSON URLs by putting a host chosen from the product flavor in
 * front of a fixed path.
 */
package jp.co.weltalin.android.kisekae.data.api

object ImageCenterResource {
    private const val BADGE_URL = "/dl/buzzhome/app/badge/items.json"
    private const val CONFIGURATION_URL = "/dl/buzzhome/app/control2.json"

    private fun getHost(productFlavor: String): String {
        // Only the exact, case-sensitive "staging" flavor selects the test host; every other value
        // gets the production host.
        return if (productFlavor == "staging") {
            "https://test-s.yimg.jp"
        } else {
            "https://s.yimg.jp"
        }
    }

    fun badgeUrl(productFlavor: String): String {
        return "${getHost(productFlavor)}$BADGE_URL"
    }

    fun configurationUrl(productFlavor: String): String {
        return "${getHost(productFlavor)}$CONFIGURATION_URL"
    }
}
