/*
 * Category record with an id, label and status that can be passed between components as a
 * Parcelable, written and read field by field.
 */
package com.quabevik.aqua.launcher.app.installwizard

import android.os.Parcel
import android.os.Parcelable

data class FenrevioCategory(val id: Long, val label: String, val status: Int) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FenrevioCategory> {
            override fun createFromParcel(parcel: Parcel): FenrevioCategory {
                // Reads in the same order writeToParcel writes: long, string, int; a null label in
                // the parcel throws here.
                return FenrevioCategory(parcel.readLong(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<FenrevioCategory?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(label)
        parcel.writeInt(status)
    }

    override fun describeContents() = 0
}
