/*
 * Moshi model for one entry of a paged response: an id plus lists of screenshot URLs and
 * screenshot ids.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DefaultFenrevio(
    @Json(name = "fenrevioId")
    val fenrevioId: Long,

    @Json(name = "screenshotUrls")
    val screenshotUrls: List<String>,

    @Json(name = "screenshotIds")
    val screenshotIds: List<Long>
) {
}
