/*
 * Pairs a fenrevioId with the ScreenshotItem list read from the same JSON object.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenshotContentItem(

	@Json(name = "fenrevioId")
	val fenrevioId: Long,

	@Json(name = "screenshotItemList")
	val screenshotItemList: List<ScreenshotItem>

)
