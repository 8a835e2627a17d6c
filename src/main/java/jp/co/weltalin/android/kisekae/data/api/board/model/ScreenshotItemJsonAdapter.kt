/*
 * Converts ScreenshotItem to and from a JSON object. Its keys screenshotId and screenshotUrl fill
 * the properties screenShotId and screenShotUrl, whose letter case differs from the keys. Both
 * keys are required and must not be null, and other keys are skipped. Values go into nullable
 * locals while reading, and the constructor runs only after endObject, once both values are known
 * to be present.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtils

@Suppress("UNCHECKED_CAST", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType", "PrivatePropertyName")
public class ScreenshotItemJsonAdapter(
	moshi: Moshi
) : JsonAdapter<ScreenshotItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("screenshotId", "screenshotUrl")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "screenShotId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "screenShotUrl")

  override fun toString(): String = "GeneratedJsonAdapter(ScreenshotItem)"

  override fun fromJson(reader: JsonReader): ScreenshotItem {
    var screenShotId: Long? = null
    var screenShotUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // Errors name the Kotlin property first and then the JSON key, so a null screenshotId
            // reports both screenShotId and screenshotId.
            screenShotId = longAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("screenShotId", "screenshotId", reader)
        }
        1 -> {
            screenShotUrl = stringAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("screenShotUrl", "screenshotUrl", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ScreenshotItem(
        screenShotId = screenShotId ?: throw JsonUtils.missingProperty("screenShotId", "screenshotId", reader),
        screenShotUrl = screenShotUrl ?: throw JsonUtils.missingProperty("screenShotUrl", "screenshotUrl", reader)
    )
  }

  /**
   * It writes the JSON key spellings, not the property names, so its output reads back through
   * fromJson; a null input throws.
   */
  override fun toJson(writer: JsonWriter, value_: ScreenshotItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("screenshotId")
    longAdapter.toJson(writer, value_.screenShotId)
    writer.name("screenshotUrl")
    stringAdapter.toJson(writer, value_.screenShotUrl)
    writer.endObject()
  }
}
