/*
 * Top-level carousel payload: a layout id, a Long update value and the BannerCarouse list, all
 * required in JSON.
 */
package jp.co.weltalin.android.kisekae.data.api.banner.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BannerCarouselData(
    @Json(name = "layout_id") val layoutId: Int,
    @Json(name = "date_updated") val dateUpdated: Long,
    @Json(name = "banners") val banners: List<BannerCarouse>
)
