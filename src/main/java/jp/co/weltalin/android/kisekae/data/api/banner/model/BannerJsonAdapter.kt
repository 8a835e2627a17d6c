/*
 * Converts Banner to and from JSON with Moshi. One Int adapter reads id, and one String adapter is
 * shared by the four text fields. fromJson reads keys in any order into nullable locals and skips
 * names outside the options table. After endObject it requires all five fields before building the
 * Banner. toJson emits the five keys in declaration order. A JSON null throws at the key where it
 * appears, while an absent key throws only once the whole object has been read.
 */
package jp.co.weltalin.android.kisekae.data.api.banner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BannerJsonAdapter(moshi: Moshi) : JsonAdapter<Banner>() {
    /**
     * Positions 0 to 4 here are the branch numbers in fromJson, so both must change together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "url", "image_filename", "image_url")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    /**
     * name, url, image_filename and image_url all share this single String adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")
    override fun fromJson(reader: JsonReader): Banner {
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var url: String? = null
        var imageFilename: String? = null
        var imageUrl: String? = null
        // If a key repeats, each occurrence is read and the last value is kept.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("url", "url", reader)
                    }
                }
                3 -> {
                    // The JSON key image_filename maps to imageFilename, and the error carries
                    // both spellings so a failure can be traced either way.
                    imageFilename = stringAdapter.fromJson(reader)
                    if (imageFilename == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("imageFilename", "image_filename", reader)
                    }
                }
                4 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    if (imageUrl == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("imageUrl", "image_url", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes nested objects or arrays, so extra fields of any
                    // shape are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in field order: for an object with id and name but no url and no
        // image_url, the error names url, not image_url.
        var result = if (id == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader)
        } else {
            val id0 = id
            if (name == null) {
                throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader)
            } else {
                val name0 = name
                if (url == null) {
                    throw com.squareup.moshi.internal.Util.missingProperty("url", "url", reader)
                } else {
                    val url0 = url
                    if (imageFilename == null) {
                        throw com.squareup.moshi.internal.Util.missingProperty("imageFilename", "image_filename", reader)
                    } else {
                        val imageFilename0 = imageFilename
                        if (imageUrl == null) {
                            throw com.squareup.moshi.internal.Util.missingProperty("imageUrl", "image_url", reader)
                        } else {
                            Banner(
                                id = id0,
                                name = name0,
                                url = url0,
                                imageFilename = imageFilename0,
                                imageUrl = imageUrl
                            )
                        }
                    }
                }
            }
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: Banner?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // Output key order is fixed by these calls and does not depend on the order the keys were
        // read in.
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("image_filename")
        stringAdapter.toJson(writer, value.imageFilename)
        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Banner)"
}
