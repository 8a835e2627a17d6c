/*
 * Reads and writes DefaultFenrevioWithPaging JSON the same way DefaultFenrevioJsonAdapter does for
 * a single entry. fromJson gathers the eight fields in any order into nullable locals, skips
 * unknown keys, and constructs the object only once the object has ended, so each field must be
 * present and non-null. The content list is parsed element by element with the adapter Moshi
 * resolves for DefaultFenrevio, so a bad entry fails the whole page.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class DefaultFenrevioWithPagingJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultFenrevioWithPaging>() {

    /**
     * Index order here must match the when branches in fromJson: 0 content through 7 last; -1
     * means an unmatched key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content",
            "totalElements",
            "totalPages",
            "numberOfElements",
            "size",
            "number",
            "first",
            "last")

    /**
     * Moshi resolves DefaultFenrevio to DefaultFenrevioJsonAdapter because the class carries
     * JsonClass(generateAdapter = true) and has an adapter with that name.
     */
    private val listOfDefaultFenrevioAdapter: JsonAdapter<List<DefaultFenrevio>> = moshi.adapter(Types.newParameterizedType(List::class.java, DefaultFenrevio::class.java), emptySet(), "content")

    /**
     * One int adapter serves all five Int fields, and booleanAdapter below serves both first and
     * last.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "totalElements")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "first")

    override fun fromJson(reader: JsonReader): DefaultFenrevioWithPaging {
        var content: List<DefaultFenrevio>? = null
        var totalElements: Int? = null
        var totalPages: Int? = null
        var numberOfElements: Int? = null
        var size: Int? = null
        var number: Int? = null
        var first: Boolean? = null
        var last: Boolean? = null
        reader.beginObject()
        // Example: for {"content":[],"totalElements":0,"extra":1,...} the key extra matches no
        // option, gets -1 and is skipped with its value, while content becomes an empty list.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> content = listOfDefaultFenrevioAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                1 -> totalElements = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalElements", "totalElements", reader)
                2 -> totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages", "totalPages", reader)
                3 -> numberOfElements = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberOfElements", "numberOfElements", reader)
                4 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                5 -> number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number", reader)
                6 -> first = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("first", "first", reader)
                // A repeated key overwrites whatever value was read for it earlier.
                7 -> last = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("last", "last", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only here, after the loop; for example, a page object with no last
        // key parses everything else and then fails on last.
        return DefaultFenrevioWithPaging(
                content = content ?: throw Util.missingProperty("content", "content", reader),
                totalElements = totalElements ?: throw Util.missingProperty("totalElements", "totalElements", reader),
                totalPages = totalPages ?: throw Util.missingProperty("totalPages", "totalPages", reader),
                numberOfElements = numberOfElements ?: throw Util.missingProperty("numberOfElements", "numberOfElements", reader),
                size = size ?: throw Util.missingProperty("size", "size", reader),
                number = number ?: throw Util.missingProperty("number", "number", reader),
                first = first ?: throw Util.missingProperty("first", "first", reader),
                last = last ?: throw Util.missingProperty("last", "last", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DefaultFenrevioWithPaging?) {
        if (value_ == null) {
            // Writing a null page throws rather than emitting a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in the same fixed order as the options list, with content nested
        // through the DefaultFenrevio adapter.
        writer.beginObject()
        writer.name("content")
        listOfDefaultFenrevioAdapter.toJson(writer, value_.content)
        writer.name("totalElements")
        intAdapter.toJson(writer, value_.totalElements)
        writer.name("totalPages")
        intAdapter.toJson(writer, value_.totalPages)
        writer.name("numberOfElements")
        intAdapter.toJson(writer, value_.numberOfElements)
        writer.name("size")
        intAdapter.toJson(writer, value_.size)
        writer.name("number")
        intAdapter.toJson(writer, value_.number)
        writer.name("first")
        booleanAdapter.toJson(writer, value_.first)
        writer.name("last")
        booleanAdapter.toJson(writer, value_.last)
        writer.endObject()
    }

    /**
     * Returns a fixed label that names the model type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(DefaultFenrevioWithPaging)"
    }
}
