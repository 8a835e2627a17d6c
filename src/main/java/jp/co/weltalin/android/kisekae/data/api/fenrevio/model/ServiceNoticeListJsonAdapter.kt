/*
 * Converts ServiceNoticeList to and from JSON in the same way as the notice adapter. The work for
 * each element of content goes to the adapter that Moshi supplies for ServiceNotice, so each
 * element is read and written by that adapter's rules.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as JsonUtil

class ServiceNoticeListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServiceNoticeList>() {
  /**
   * The positions here are the indices that the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "totalElements", "last")

  /**
   * The type is built with Types.newParameterizedType because List::class alone does not carry the
   * ServiceNotice element type that Moshi needs to pick the element adapter.
   */
  private val listOfServiceNoticeAdapter: JsonAdapter<List<ServiceNotice>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServiceNotice::class.java), emptySet(),
      "content")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "totalElements")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
      "last")

  @Suppress("Unchecked_Cast")
  override fun fromJson(reader: JsonReader): ServiceNoticeList {
    reader.beginObject()
    // content starts as null so that its absence can be detected, while totalElements and last
    // start at the data class defaults.
    var content: List<ServiceNotice>? = null
    var totalElements: Int = 0
    var last: Boolean = false
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null list is an error, but an empty array gives an empty content list.
        0 -> content = listOfServiceNoticeAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("content", "content",
            reader)

        1 -> totalElements = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("totalElements",
            "totalElements", reader)

        2 -> last = booleanAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("last", "last", reader)
      }
    }
    reader.endObject()
    // A missing content key throws missingProperty. For example, an object holding only
    // totalElements 5 and last true fails here.
    return ServiceNoticeList(
        content = content ?: throw JsonUtil.missingProperty("content", "content", reader),
        totalElements = totalElements,
        last = last
    )
  }

  override fun toJson(writer: JsonWriter, value: ServiceNoticeList?) {
    // Null is refused; wrap the adapter with nullSafe to write a nullable list.
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("content")
    listOfServiceNoticeAdapter.toJson(writer, value.content)
    writer.name("totalElements")
    intAdapter.toJson(writer, value.totalElements)
    writer.name("last")
    booleanAdapter.toJson(writer, value.last)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ServiceNoticeList)"
}
