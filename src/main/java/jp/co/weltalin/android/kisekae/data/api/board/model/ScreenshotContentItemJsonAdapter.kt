/*
 * Converts ScreenshotContentItem to and from a JSON object with the keys fenrevioId and
 * screenshotItemList, and both keys are required. Nested ScreenshotItem values go through a list
 * adapter fetched once from the Moshi instance at construction and reused for every call. fromJson
 * reads the keys in any order into nullable locals and checks for missing keys only after the
 * object is closed. toJson writes both keys back in a fixed order.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util as JsonUtils

@Suppress("UNCHECKED_CAST", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType", "PrivatePropertyName")
public class ScreenshotContentItemJsonAdapter(
	moshi: Moshi
) : JsonAdapter<ScreenshotContentItem>() {
  /**
   * Indices 0 and 1 select the fenrevioId and screenshotItemList branches below, so reordering
   * this list would swap which adapter reads which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fenrevioId",
      "screenshotItemList")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "fenrevioId")

  private val listOfScreenshotItemAdapter: JsonAdapter<List<ScreenshotItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ScreenshotItem::class.java),
      emptySet(), "screenshotItemList")

  override fun toString(): String = "GeneratedJsonAdapter(ScreenshotContentItem)"

  override fun fromJson(reader: JsonReader): ScreenshotContentItem {
    var fenrevioId: Long? = null
    var screenshotItemList: List<ScreenshotItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws here, and the error names both the property and the JSON key; a
            // second fenrevioId key overwrites the first.
            fenrevioId = longAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("fenrevioId", "fenrevioId", reader)
        }
        1 -> {
            screenshotItemList = listOfScreenshotItemAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("screenshotItemList", "screenshotItemList", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With the input {"fenrevioId":5} the loop ends with screenshotItemList still null, so this
    // throws a missing-property error; an empty array [] is accepted and gives an empty list.
    return ScreenshotContentItem(
        fenrevioId = fenrevioId ?: throw JsonUtils.missingProperty("fenrevioId", "fenrevioId",
            reader),
        screenshotItemList = screenshotItemList ?: throw
            JsonUtils.missingProperty("screenshotItemList", "screenshotItemList", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ScreenshotContentItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fenrevioId")
    longAdapter.toJson(writer, value_.fenrevioId)
    writer.name("screenshotItemList")
    listOfScreenshotItemAdapter.toJson(writer, value_.screenshotItemList)
    writer.endObject()
  }
}
