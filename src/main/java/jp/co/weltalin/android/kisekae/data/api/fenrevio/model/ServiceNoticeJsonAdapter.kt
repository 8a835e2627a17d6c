/*
 * Reads and writes ServiceNotice JSON objects with Moshi. fromJson walks the object's names once,
 * hands each known value to the adapter for its type, and keeps it in a local. Only after the
 * object closes does it build the ServiceNotice, failing if a required field never arrived. toJson
 * writes all nine fields in a fixed order. The per-type adapters are made once in the constructor
 * from the given Moshi and serve both directions.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class ServiceNoticeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServiceNotice>() {
  /**
   * Order matters here: selectName returns the index of the matched name, and the when branches in
   * fromJson rely on these positions, so a new name needs a branch with the same index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("description",
      "detailUrl", "id", "important", "likeCount", "title", "type", "updateTime", "isRemoved")

  /**
   * This one String adapter serves all six string fields, and the Boolean adapter below serves
   * both important and isRemoved.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "description")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
      "important")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "likeCount")

  @Suppress("Unchecked_Cast")
  override fun fromJson(reader: JsonReader): ServiceNotice {
    reader.beginObject()
    // Optional fields start at the same defaults the data class declares, so a missing key gives,
    // for example, likeCount 0. Required fields start as null so that their absence can be
    // detected.
    var description: String = ""
    var detailUrl: String? = null
    var id: String? = null
    var important: Boolean = false
    var likeCount: Int = 0
    var title: String? = null
    var type: String? = null
    var updateTime: String? = null
    var isRemoved: Boolean = false
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null is rejected even for a field that has a default; only leaving the key out
        // falls back to the default.
        0 -> description = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("description",
            "description", reader)

        1 -> detailUrl = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("detailUrl",
            "detailUrl", reader)

        2 -> id = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("id", "id", reader)
        3 -> important = booleanAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("important",
            "important", reader)

        4 -> likeCount = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("likeCount", "likeCount",
            reader)

        5 -> title = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("title", "title", reader)
        6 -> type = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("type", "type", reader)
        7 -> updateTime = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("updateTime",
            "updateTime", reader)

        8 -> isRemoved = booleanAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("isRemoved",
            "isRemoved", reader)

      }
    }
    reader.endObject()
    // A required field that is still null here never appeared in the input, so missingProperty is
    // thrown naming it. For example, an object holding only id and title fails on detailUrl.
    return ServiceNotice(
        description = description,
        detailUrl = detailUrl ?: throw JsonUtil.missingProperty("detailUrl", "detailUrl",
            reader),
        id = id ?: throw JsonUtil.missingProperty("id", "id", reader),
        important = important,
        likeCount = likeCount,
        title = title ?: throw JsonUtil.missingProperty("title", "title", reader),
        type = type ?: throw JsonUtil.missingProperty("type", "type", reader),
        updateTime = updateTime ?: throw JsonUtil.missingProperty("updateTime", "updateTime", reader),
        isRemoved = isRemoved
    )
  }

  override fun toJson(writer: JsonWriter, value: ServiceNotice?) {
    // Null values are refused; to write a nullable notice, wrap the adapter with nullSafe, as the
    // message says.
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("detailUrl")
    stringAdapter.toJson(writer, value.detailUrl)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("important")
    booleanAdapter.toJson(writer, value.important)
    writer.name("likeCount")
    intAdapter.toJson(writer, value.likeCount)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("updateTime")
    stringAdapter.toJson(writer, value.updateTime)
    writer.name("isRemoved")
    booleanAdapter.toJson(writer, value.isRemoved)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ServiceNotice)"
}
