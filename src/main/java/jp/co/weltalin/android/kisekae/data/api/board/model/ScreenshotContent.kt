/*
 * Holds the content list of ScreenshotContentItem entries together with the counters and flags
 * sent beside it in one JSON object; sort is the only field that may be null or absent.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenshotContent(

	@Json(name = "content")
	val content: List<ScreenshotContentItem>,

	@Json(name = "totalElements")
	val totalElements: Int,

	@Json(name = "totalPages")
	val totalPages: Int,

	@Json(name = "last")
	val last: Boolean,

	@Json(name = "sort")
	val sort: String?,

	@Json(name = "numberOfElements")
	val numberOfElements: Int,

	@Json(name = "first")
	val first: Boolean,

	@Json(name = "size")
	val size: Int,

	@Json(name = "number")
	val number: Int

)
