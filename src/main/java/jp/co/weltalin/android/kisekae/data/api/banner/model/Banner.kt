/*
 * Holds one banner that Moshi reads through BannerJsonAdapter; all five fields are non-null, and
 * the snake_case JSON keys map to camelCase properties.
 */
package jp.co.weltalin.android.kisekae.data.api.banner.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Banner(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "url") val url: String,
    @Json(name = "image_filename") val imageFilename: String,
    @Json(name = "image_url") val imageUrl: String
)
