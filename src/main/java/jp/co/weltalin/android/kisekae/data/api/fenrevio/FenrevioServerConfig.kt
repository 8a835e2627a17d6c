/*
 * Settings read by FenrevioApiCreator: base URL and two header values.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio

data class FenrevioServerConfig(
    val baseUrl: String,
    val clientId: String,
    val versionCode: String,
    val production: Boolean
) {

}
