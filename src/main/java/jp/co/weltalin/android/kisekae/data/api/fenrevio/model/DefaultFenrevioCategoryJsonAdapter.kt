/*
 * Converts DefaultFenrevioCategory to and from a JSON object, passing each value to a Moshi
 * adapter that the constructor builds once. Reading gathers the three fields in any order into
 * nullable locals, skips unknown names, and builds the object only after the closing brace.
 * Writing emits the fields in the fixed order id, label, status.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DefaultFenrevioCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultFenrevioCategory>() {
    /**
     * Position in this list is the index that selectName returns, so the when branches 0, 1 and 2
     * depend on this order.
     */
    private val options = JsonReader.Options.of(
        "id", "label", "status"
    )

    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "id")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "label")

    private val intAdapter =
        moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "status")

    override fun fromJson(reader: JsonReader): DefaultFenrevioCategory {
        var id: Long? = null
        var label: String? = null
        var status: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while a key that never appears is only
                // caught after the loop.
                0 -> id = longAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}"
                    )

                1 -> label = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'label' was null at ${reader.path}"
                    )

                2 -> status = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}"
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins; any of the
        // three still null throws.
        return DefaultFenrevioCategory(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            label = label ?: throw JsonDataException("Required property 'label' missing at ${reader.path}"),
            status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}")
        )
    }

    /**
     * Null input throws instead of writing JSON null, so callers that want null output must wrap
     * the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: DefaultFenrevioCategory?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DefaultFenrevioCategory)"
}
