/*
 * Carries one pack's id, its screenshot URLs and ids, and an optional type, and can be passed
 * through a Parcel. writeToParcel and CREATOR must keep the same field order: id, URL list, id
 * array, type.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.os.Parcel
import android.os.Parcelable

data class FenrevioEntry(
    @JvmField val id: Long,
    val screenshotUrls: List<String>,
    val screenshotIds: List<Long>,
    val type: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FenrevioEntry> =
            object : Parcelable.Creator<FenrevioEntry> {
                override fun createFromParcel(source: Parcel): FenrevioEntry {
                    val id = source.readLong()
                    // A parcel written by writeToParcel holds both lists, so these assertions only
                    // throw on a parcel that doesn't match that layout.
                    val screenshotUrls = source.createStringArrayList()!!
                    val screenshotIds = source.createLongArray()!!.asList()
                    val type = source.readString()
                    return FenrevioEntry(id, screenshotUrls, screenshotIds, type)
                }

                override fun newArray(size: Int) = arrayOfNulls<FenrevioEntry>(size)
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeStringList(screenshotUrls)
        dest.writeLongArray(screenshotIds.toLongArray())
        dest.writeString(type)
    }
}
