/*
 * Reads and writes DefaultFenrevio JSON by handing each field to a child adapter obtained from
 * Moshi. fromJson accepts the keys in any order, holds them in nullable locals, skips unknown
 * keys, and builds the object only after the closing brace, so a null or absent field fails with
 * an exception naming that field. toJson always writes the three fields in a fixed order.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class DefaultFenrevioJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultFenrevio>() {

    /**
     * selectName returns the index of the matched key in this list, 0 to 2, or -1 for any other
     * key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fenrevioId",
            "screenshotUrls",
            "screenshotIds")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "fenrevioId")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "screenshotUrls")

    /**
     * javaObjectType is needed because a List type argument must be the boxed Long, not the
     * primitive.
     */
    private val listOfLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType), emptySet(), "screenshotIds")

    override fun fromJson(reader: JsonReader): DefaultFenrevio {
        var fenrevioId: Long? = null
        var screenshotUrls: List<String>? = null
        var screenshotIds: List<Long>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice, the later value overwrites the earlier one.
                0 -> fenrevioId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fenrevioId", "fenrevioId", reader)
                1 -> screenshotUrls = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenshotUrls", "screenshotUrls", reader)
                2 -> screenshotIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenshotIds", "screenshotIds", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped, or the reader would be left
                    // pointing at the unknown value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object holding only fenrevioId and screenshotUrls gets past the loop and
        // then fails here on screenshotIds.
        return DefaultFenrevio(
                fenrevioId = fenrevioId ?: throw Util.missingProperty("fenrevioId", "fenrevioId", reader),
                screenshotUrls = screenshotUrls ?: throw Util.missingProperty("screenshotUrls", "screenshotUrls", reader),
                screenshotIds = screenshotIds ?: throw Util.missingProperty("screenshotIds", "screenshotIds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DefaultFenrevio?) {
        if (value_ == null) {
            // Writing a null DefaultFenrevio throws instead of emitting a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fenrevioId")
        longAdapter.toJson(writer, value_.fenrevioId)
        writer.name("screenshotUrls")
        listOfStringAdapter.toJson(writer, value_.screenshotUrls)
        writer.name("screenshotIds")
        listOfLongAdapter.toJson(writer, value_.screenshotIds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DefaultFenrevio)"
    }
}
