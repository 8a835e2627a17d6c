/*
 * Holds one board group as read from JSON; id, name, display_name, url and type are required,
 * while board_id, category_id and user_name fall back to empty strings when absent.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Group(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "url") val url: String,
    @Json(name = "type") val type: String,
    @Json(name = "board_id") val boardId: String = "",
    @Json(name = "category_id") val categoryId: String = "",
    @Json(name = "user_name") val userName: String = ""
)
