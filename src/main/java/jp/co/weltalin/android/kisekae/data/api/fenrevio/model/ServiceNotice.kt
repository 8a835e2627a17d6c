/*
 * Holds one service notice as Moshi reads it from and writes it to JSON; fields with default
 * values may be absent from the input, while detailUrl, id, title, type and updateTime must be
 * present.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceNotice(
    @Json(name = "description")
    val description: String = "",
    @Json(name = "detailUrl")
    val detailUrl: String,
    @Json(name = "id")
    val id: String,
    @Json(name = "important")
    val important: Boolean = false,
    @Json(name = "likeCount")
    val likeCount: Int = 0,
    @Json(name = "title")
    val title: String,
    @Json(name = "type")
    val type: String,
    @Json(name = "updateTime")
    val updateTime: String,
    val isRemoved: Boolean = false
)
