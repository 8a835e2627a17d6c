/*
 * Places a Group on the board with its position, position type, page counts and active flag; every
 * field is required because none has a default.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupItem (
    @Json(name = "group") val group: Group,
    @Json(name = "position") val position: Int,
    @Json(name = "position_type") val positionType: String,
    @Json(name = "page_count") val pageCount: Int,
    @Json(name = "max_page") val maxPage: Int,
    @Json(name = "active") val active: Int
)
