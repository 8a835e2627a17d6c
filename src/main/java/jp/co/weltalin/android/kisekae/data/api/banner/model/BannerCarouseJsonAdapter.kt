/*
 * Converts BannerCarouse to and from JSON with Moshi. fromJson walks the object once. It matches
 * each key to an index in the options table, hands the value to the shared Int adapter or to the
 * Banner adapter, and skips unknown keys. After endObject it checks that all four fields were
 * seen, then builds the object. toJson writes the four keys in a fixed order. A JSON null and a
 * missing key both throw JsonDataException, naming the property and its JSON key.
 */
package jp.co.weltalin.android.kisekae.data.api.banner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BannerCarouseJsonAdapter(moshi: Moshi) : JsonAdapter<BannerCarouse>() {
    /**
     * The index order here must match the when branches in fromJson (0 id, 1 banner, 2 position, 3
     * delay); reordering one without the other sends values to the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "banner", "position", "delay")
    /**
     * One Int adapter serves id, position and delay.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    private val bannerAdapter: JsonAdapter<Banner> =
        moshi.adapter(Banner::class.java, emptySet(), "banner")
    override fun fromJson(reader: JsonReader): BannerCarouse {
        reader.beginObject()
        var id: Int? = null
        var banner: Banner? = null
        var position: Int? = null
        var delay: Int? = null
        // A key that appears twice is read twice, and the later value wins.
        while (reader.hasNext()) {
            // selectName returns the index of the matching name, or -1 for any name not in
            // options.
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // A key that is present with an explicit JSON null fails here, as a separate
                    // case from the missing-key check after the loop.
                    if (id == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "id", "id", reader
                        )
                    }
                }
                1 -> {
                    banner = bannerAdapter.fromJson(reader)
                    if (banner == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "banner", "banner", reader
                        )
                    }
                }
                2 -> {
                    position = intAdapter.fromJson(reader)
                    if (position == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "position", "position", reader
                        )
                    }
                }
                3 -> {
                    delay = intAdapter.fromJson(reader)
                    if (delay == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "delay", "delay", reader
                        )
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array as well, so unknown fields
                    // of any shape are passed over without breaking the reader's position.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the presence checks, so a missing field is reported only
        // after the whole object has been consumed.
        reader.endObject()
        // The nested checks follow declaration order, so if both id and delay are missing, the
        // error names id.
        var result = if (id == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader)
        } else {
            val id0 = id
            if (banner == null) {
                throw com.squareup.moshi.internal.Util.missingProperty("banner", "banner", reader)
            } else {
                val banner0 = banner
                if (position == null) {
                    throw com.squareup.moshi.internal.Util.missingProperty("position", "position", reader)
                } else {
                    val position0 = position
                    if (delay == null) {
                        throw com.squareup.moshi.internal.Util.missingProperty("delay", "delay", reader)
                    } else {
                        BannerCarouse(
                            id = id0,
                            banner = banner0,
                            position = position0,
                            delay = delay
                        )
                    }
                }
            }
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: BannerCarouse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // Keys are written in declaration order, whatever order they were read in.
        intAdapter.toJson(writer, value.id)
        writer.name("banner")
        bannerAdapter.toJson(writer, value.banner)
        writer.name("position")
        intAdapter.toJson(writer, value.position)
        writer.name("delay")
        intAdapter.toJson(writer, value.delay)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BannerCarouse)"
}
