/*
 * Converts GroupList to and from a JSON object whose only recognised key is groups. The list goes
 * through a list adapter fetched once from the Moshi instance at construction and reused for every
 * call. Reading keeps the value in a local, skips any other key, and builds the result only after
 * the closing brace.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util as JsonUtils

@Suppress("UNCHECKED_CAST", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType", "PrivatePropertyName")
public class GroupListJsonAdapter(
	moshi: Moshi
) : JsonAdapter<GroupList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groups")

  private val listOfGroupItemAdapter: JsonAdapter<List<GroupItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GroupItem::class.java), emptySet(),
      "groups")

  override fun toString(): String = "GeneratedJsonAdapter(GroupList)"

  override fun fromJson(reader: JsonReader): GroupList {
    var groups: List<GroupItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null here throws at once, and if groups appears twice the later list replaces
            // the earlier one.
            groups = listOfGroupItemAdapter.fromJson(reader) ?: throw JsonUtils.unexpectedNull("groups", "groups", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This check runs after endObject, so {} or {"other":1} is read to the end and then fails
    // because groups is missing.
    return GroupList(
        groups = groups ?: throw JsonUtils.missingProperty("groups", "groups", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GroupList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groups")
    listOfGroupItemAdapter.toJson(writer, value_.groups)
    writer.endObject()
  }
}
