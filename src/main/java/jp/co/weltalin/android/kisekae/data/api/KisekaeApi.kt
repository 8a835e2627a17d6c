/*
 * Returns the kisekae API host: a fixed host for the "staging" flavor, otherwise a string resource
 * read through the running application.
 */
package jp.co.weltalin.android.kisekae.data.api

fun findKisekaeApiHost(productFlavor: String): String {

    return if (productFlavor == "staging") {
        "stage0-kisekae-api.buzzhome.yahoo-net.jp"
    } else {
        com.quabevik.aqua.launcher.app.LauncherApplication.AppRuntime.getApplication()
            .getString(com.quabevik.aqua.launcher.buzzhome.R.string.kisekae_api_host)
    }
}
