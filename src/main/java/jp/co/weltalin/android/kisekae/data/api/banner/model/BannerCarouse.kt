/*
 * Places one Banner at a position with a delay value; all four fields are required when read from
 * JSON.
 */
package jp.co.weltalin.android.kisekae.data.api.banner.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BannerCarouse(
    @Json(name = "id") val id: Int,
    @Json(name = "banner") val banner: Banner,
    @Json(name = "position") val position: Int,
    @Json(name = "delay") val delay: Int
)
