/*
 * Converts ScreenshotContent to and from a JSON object of nine keys, and eight of them are
 * required. Four adapters are taken from the Moshi instance at construction and shared. One reads
 * the content list, one int adapter and one boolean adapter are reused across every matching
 * field, and a nullable adapter reads sort. fromJson fills one nullable local per field as the
 * keys arrive in any order. After endObject it turns each missing required local into an error.
 * toJson writes all nine keys back in the order of the options list.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util as JsonUtils

@Suppress("UNCHECKED_CAST", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType", "PrivatePropertyName")
public class ScreenshotContentJsonAdapter(
	moshi: Moshi
) : JsonAdapter<ScreenshotContent>() {
  /**
   * selectName returns the position of the key in this list, so content is index 0 and number is
   * index 8; the when branches below depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "totalElements",
      "totalPages", "last", "sort", "numberOfElements", "first", "size", "number")

  private val listOfScreenshotContentItemAdapter: JsonAdapter<List<ScreenshotContentItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ScreenshotContentItem::class.java),
      emptySet(), "content")

  /**
   * This one instance reads all five int fields: totalElements, totalPages, numberOfElements, size
   * and number.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "totalElements")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "last")

  /**
   * Unlike the other adapters, its result is used without a null check, and that is what lets sort
   * hold null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sort")

  override fun toString(): String = "GeneratedJsonAdapter(ScreenshotContent)"

  override fun fromJson(reader: JsonReader): ScreenshotContent {
    var content: List<ScreenshotContentItem>? = null
    var totalElements: Int? = null
    var totalPages: Int? = null
    var last: Boolean? = null
    var sort: String? = null
    var numberOfElements: Int? = null
    var first: Boolean? = null
    var size: Int? = null
    var number: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // Each required branch throws on an explicit null at once, before any later key is
            // read; a key given twice keeps its last value.
            content = listOfScreenshotContentItemAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("content", "content", reader)
        }
        1 -> {
            totalElements = intAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("totalElements", "totalElements", reader)
        }
        2 -> {
            totalPages = intAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("totalPages", "totalPages", reader)
        }
        3 -> {
            last = booleanAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("last", "last", reader)
        }
        4 -> {
            // There is no throw on null here and no missing check later, so both {"sort":null} and
            // an object without sort give sort = null.
            sort = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
            numberOfElements = intAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("numberOfElements", "numberOfElements", reader)
        }
        6 -> {
            first = booleanAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("first", "first", reader)
        }
        7 -> {
            size = intAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("size", "size", reader)
        }
        8 -> {
            number = intAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("number", "number", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs only after the whole object is read. If the input has every key except totalPages,
    // the totalPages line throws; when several keys are absent, the first one in this order is the
    // one reported.
    return ScreenshotContent(
        content = content ?: throw JsonUtils.missingProperty("content", "content", reader),
        totalElements = totalElements ?: throw JsonUtils.missingProperty("totalElements", "totalElements", reader),
        totalPages = totalPages ?: throw JsonUtils.missingProperty("totalPages", "totalPages", reader),
        last = last ?: throw JsonUtils.missingProperty("last", "last", reader),
        sort = sort,
        numberOfElements = numberOfElements ?: throw JsonUtils.missingProperty("numberOfElements", "numberOfElements", reader),
        first = first ?: throw JsonUtils.missingProperty("first", "first", reader),
        size = size ?: throw JsonUtils.missingProperty("size", "size", reader),
        number = number ?: throw JsonUtils.missingProperty("number", "number", reader)
    )
  }

  /**
   * The nine names are written in a fixed order. A null sort goes to the nullable adapter, so
   * whether the sort key appears in the output then depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: ScreenshotContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    listOfScreenshotContentItemAdapter.toJson(writer, value_.content)
    writer.name("totalElements")
    intAdapter.toJson(writer, value_.totalElements)
    writer.name("totalPages")
    intAdapter.toJson(writer, value_.totalPages)
    writer.name("last")
    booleanAdapter.toJson(writer, value_.last)
    writer.name("sort")
    nullableStringAdapter.toJson(writer, value_.sort)
    writer.name("numberOfElements")
    intAdapter.toJson(writer, value_.numberOfElements)
    writer.name("first")
    booleanAdapter.toJson(writer, value_.first)
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.endObject()
  }
}
