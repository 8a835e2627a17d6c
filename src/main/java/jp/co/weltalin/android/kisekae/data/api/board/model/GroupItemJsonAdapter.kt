/*
 * Converts between JSON objects and GroupItem, accepting keys in any order, passing the nested
 * group object to Moshi's Group adapter and skipping unknown keys. fromJson stores each field in a
 * nullable local and builds the GroupItem only after the object closes. A missing key then fails
 * through Util.missingProperty, and an explicit JSON null fails at once through
 * Util.unexpectedNull. toJson writes all six keys in a fixed order.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UnusedImport", "RedundantVisibilityModifier", "DEPRECATION")
public class GroupItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GroupItem>() {
  /**
   * selectName returns the index of the matched name in this list, or -1, so this order must match
   * the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("group", "position",
      "position_type", "page_count", "max_page", "active")

  private val groupAdapter: JsonAdapter<Group> = moshi.adapter(Group::class.java, emptySet(),
      "group")

  /**
   * One Int adapter serves position, page_count, max_page and active; the last argument names the
   * property only for lookup error messages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "position")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "positionType")

  /**
   * If a key appears twice, the later value wins, since each branch simply reassigns its local.
   */
  override fun fromJson(reader: JsonReader): GroupItem {
    var group: Group? = null
    var position: Int? = null
    var positionType: String? = null
    var pageCount: Int? = null
    var maxPage: Int? = null
    var active: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> group = groupAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group", "group",
            reader)
        1 -> position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
            "position", reader)
        2 -> positionType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("positionType", "position_type", reader)
        3 -> pageCount = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("pageCount", "page_count", reader)
        4 -> maxPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxPage", "max_page",
            reader)
        5 -> active = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in argument order, so when several keys are missing the error names the first
    // one, group before position.
    return GroupItem(
        group = group ?: throw Util.missingProperty("group", "group", reader),
        position = position ?: throw Util.missingProperty("position", "position", reader),
        positionType = positionType ?: throw Util.missingProperty("positionType", "position_type",
            reader),
        pageCount = pageCount ?: throw Util.missingProperty("pageCount", "page_count", reader),
        maxPage = maxPage ?: throw Util.missingProperty("maxPage", "max_page", reader),
        active = active ?: throw Util.missingProperty("active", "active", reader)
    )
  }

  /**
   * Keys are written with the same names listed in options, so fromJson can read back what this
   * produces.
   */
  override fun toJson(writer: JsonWriter, value_: GroupItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("group")
    groupAdapter.toJson(writer, value_.group)
    writer.name("position")
    intAdapter.toJson(writer, value_.position)
    writer.name("position_type")
    stringAdapter.toJson(writer, value_.positionType)
    writer.name("page_count")
    intAdapter.toJson(writer, value_.pageCount)
    writer.name("max_page")
    intAdapter.toJson(writer, value_.maxPage)
    writer.name("active")
    intAdapter.toJson(writer, value_.active)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GroupItem").append(')')
  }
}
