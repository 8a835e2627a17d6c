/*
 * Reads and writes Group JSON and honours its three defaulted properties. fromJson gathers fields
 * into nullable locals and records in mask0 which defaulted keys were seen. When all three are
 * present it calls the normal constructor. Otherwise it calls Kotlin's synthetic default-argument
 * constructor through reflection, passing the mask so Kotlin supplies empty strings for the absent
 * ones. That constructor is looked up once and kept in constructorRef. toJson always writes all
 * eight keys.
 */
package jp.co.weltalin.android.kisekae.data.api.board.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UnusedImport", "RedundantVisibilityModifier")
public class GroupJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Group>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "display_name",
      "url", "type", "board_id", "category_id", "user_name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<Group>? = null

  override fun fromJson(reader: JsonReader): Group {
    var id: Int? = null
    var name: String? = null
    var displayName: String? = null
    var url: String? = null
    var type: String? = null
    var boardId: String? = null
    var categoryId: String? = null
    var userName: String? = null
    // All bits start set, meaning every parameter uses its default; bit n matches constructor
    // parameter n, and reading a defaulted key clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> displayName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("displayName", "display_name", reader)
        3 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        4 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        5 -> {
          boardId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardId", "board_id",
              reader)

          // Clears bit 5, matching boardId, the sixth parameter.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          categoryId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("categoryId", "category_id", reader)

          // Clears bit 6, matching categoryId.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          userName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userName", "user_name",
              reader)

          // Clears bit 7, matching userName.
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff1f is -1 with bits 5, 6 and 7 cleared, which happens only when all three defaulted
    // keys were read, so the String casts below cannot meet null. For example, JSON without
    // user_name leaves bit 7 set and takes the reflective branch. Required keys still throw when
    // missing in either branch.
    if (mask0 == 0xffffff1f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Group(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          displayName = displayName ?: throw Util.missingProperty("displayName", "display_name",
              reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          boardId = boardId as String,
          categoryId = categoryId as String,
          userName = userName as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: Group::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments are the eight properties, then the Int mask, then a marker passed as null;
      // absent defaulted strings arrive as null, and their set mask bits make Kotlin replace them
      // with empty strings.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          displayName ?: throw Util.missingProperty("displayName", "display_name", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          boardId,
          categoryId,
          userName,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Defaulted properties are written too, so an empty boardId comes out as an empty string rather
   * than being left out.
   */
  override fun toJson(writer: JsonWriter, value_: Group?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("display_name")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("board_id")
    stringAdapter.toJson(writer, value_.boardId)
    writer.name("category_id")
    stringAdapter.toJson(writer, value_.categoryId)
    writer.name("user_name")
    stringAdapter.toJson(writer, value_.userName)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Group").append(')')
  }
}
