/*
 * Holds one category record, with an id, a label and an integer status, mapped to JSON by a
 * Moshi-generated adapter.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DefaultFenrevioCategory(
    @Json(name = "id") val id: Long,
    @Json(name = "label") val label: String,
    @Json(name = "status") val status: Int
)
