/*
 * It is a plain class, not a data class, so equals and hashCode use identity rather than
 * screenShotId and screenShotUrl.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ScreenshotItem(

    @Json(name = "screenshotId")
    val screenShotId: Long,

    @Json(name = "screenshotUrl")
    val screenShotUrl: String

)
