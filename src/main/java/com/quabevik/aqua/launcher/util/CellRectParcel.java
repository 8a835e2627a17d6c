/*
 * Makes a CellRect Parcelable by writing its cell position and span as four ints and rebuilding a
 * new CellRect from them through CREATOR.
 */
package com.quabevik.aqua.launcher.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevik.aqua.launcher.model.CellRect;

public class CellRectParcel implements Parcelable {
    public CellRect cellRect;

    public CellRectParcel(CellRect cellRect) {
        this.cellRect = new CellRect(cellRect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints must be written in the order the Parcel constructor reads them; changing one
        // side alone swaps fields on unmarshalling.
        dest.writeInt(cellRect.getCellX());
        dest.writeInt(cellRect.getCellY());
        dest.writeInt(cellRect.getSpanX());
        dest.writeInt(cellRect.getSpanY());
    }

    public static final Parcelable.Creator<CellRectParcel> CREATOR = new Parcelable.Creator<CellRectParcel>() {
        @Override
        public CellRectParcel createFromParcel(Parcel source) {
            return new CellRectParcel(source);
        }

        @Override
        public CellRectParcel[] newArray(int size) {
            return new CellRectParcel[size];
        }
    };

    public CellRectParcel(Parcel source) {
        cellRect = new CellRect();
        cellRect.setCellX(source.readInt());
        cellRect.setCellY(source.readInt());
        cellRect.setSpanX(source.readInt());
        cellRect.setSpanY(source.readInt());
    }
}
