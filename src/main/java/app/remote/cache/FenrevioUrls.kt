/*
 * Builds an HTTPS base URL ending in /homepacks/ from the production host.
 */
package app.remote.cache

import jp.co.weltalin.android.kisekae.data.api.findKisekaeApiHost

object FenrevioUrls {
    val BASE_URL = "https${":"}${"//${findKisekaeApiHost("production")}/homepacks/"}"
}
