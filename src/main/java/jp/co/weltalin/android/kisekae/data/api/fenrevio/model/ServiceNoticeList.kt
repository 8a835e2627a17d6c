/*
 * Holds one page of service notices: content is required, while totalElements and last default to
 * 0 and false when absent.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceNoticeList(
    @Json(name = "content")
    val content: List<ServiceNotice>,
    @Json(name = "totalElements")
    val totalElements: Int = 0,
    @Json(name = "last")
    val last: Boolean = false
)
