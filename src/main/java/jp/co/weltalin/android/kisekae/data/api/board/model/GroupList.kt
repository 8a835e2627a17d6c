/*
 * Wraps the list of GroupItem values read from a JSON object's groups key.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupList(

    @Json(name = "groups")
    val groups: List<GroupItem>

)
