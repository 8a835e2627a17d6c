/*
 * One page of DefaultFenrevio entries with paging data: element totals, page count, size, number,
 * and first and last flags, all required when parsed.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DefaultFenrevioWithPaging(
    @Json(name = "content")
    val content: List<DefaultFenrevio>,

    @Json(name = "totalElements")
    val totalElements: Int,

    @Json(name = "totalPages")
    val totalPages: Int,

    @Json(name = "numberOfElements")
    val numberOfElements: Int,

    @Json(name = "size")
    val size: Int,

    @Json(name = "number")
    val number: Int,

    @Json(name = "first")
    val first: Boolean,

    @Json(name = "last")
    val last: Boolean
) {
}
