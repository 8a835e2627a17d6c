/*
 * Converts BannerCarouselData to and from JSON with Moshi. layout_id is read as an Int and
 * date_updated as a Long. banners goes through a List<BannerCarouse> adapter, which reads each
 * element with the BannerCarouse adapter. fromJson fills nullable locals in one pass over the keys
 * and skips unknown ones. It then checks that all three were present before building the object.
 * toJson writes the three keys back in a fixed order.
 */
package jp.co.weltalin.android.kisekae.data.api.banner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BannerCarouselDataJsonAdapter(moshi: Moshi) : JsonAdapter<BannerCarouselData>() {
    /**
     * Indexes 0 to 2 must line up with the when branches in fromJson, or values land in the wrong
     * field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("layout_id", "date_updated", "banners")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "layoutId")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "dateUpdated")
    /**
     * Types.newParameterizedType builds the List<BannerCarouse> type at runtime so that Moshi can
     * resolve a list adapter for it.
     */
    private val listOfBannerCarouseAdapter: JsonAdapter<List<BannerCarouse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, BannerCarouse::class.java), emptySet(), "banners")
    override fun fromJson(reader: JsonReader): BannerCarouselData {
        reader.beginObject()
        var layoutId: Int? = null
        var dateUpdated: Long? = null
        var banners: List<BannerCarouse>? = null
        while (reader.hasNext()) {
            // Duplicate keys are each read, and the last value overwrites the earlier ones.
            when (reader.selectName(options)) {
                0 -> {
                    layoutId = intAdapter.fromJson(reader)
                    if (layoutId == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("layoutId",
                                "layout_id",
                                reader)
                    }
                }
                1 -> {
                    // date_updated goes through a Long adapter, so values beyond Int range still
                    // parse; a fractional number fails.
                    dateUpdated = longAdapter.fromJson(reader)
                    if (dateUpdated == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("dateUpdated",
                                "date_updated",
                                reader)
                    }
                }
                2 -> {
                    // An empty JSON array gives an empty list and passes this check; only a JSON
                    // null fails.
                    banners = listOfBannerCarouseAdapter.fromJson(reader)
                    if (banners == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("banners", "banners",
                                reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both name and value are skipped so the reader stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in declaration order: with layout_id present but date_updated and banners
        // both missing, the error names dateUpdated.
        var result = if (layoutId == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("layoutId", "layout_id", reader)
        } else {
            val layoutId0 = layoutId
            if (dateUpdated == null) {
                throw com.squareup.moshi.internal.Util.missingProperty("dateUpdated",
                        "date_updated", reader)
            } else {
                val dateUpdated0 = dateUpdated
                if (banners == null) {
                    throw com.squareup.moshi.internal.Util.missingProperty("banners", "banners",
                            reader)
                } else {
                    BannerCarouselData(
                        layoutId = layoutId0,
                        dateUpdated = dateUpdated0,
                        banners = banners
                    )
                }
            }
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: BannerCarouselData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("layout_id")
        // Keys are written in declaration order, independent of the input order.
        intAdapter.toJson(writer, value.layoutId)
        writer.name("date_updated")
        longAdapter.toJson(writer, value.dateUpdated)
        writer.name("banners")
        listOfBannerCarouseAdapter.toJson(writer, value.banners)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BannerCarouselData)"
}
