/*
 * Carries an icon's URI string, display name, icon id and fenrevio ids between components as a
 * Parcel.
 */
package com.quabevik.aqua.launcher.app.myicon;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedIcon implements Parcelable {
    public String uriString;
    public String name;

    public long myiconId;
    public long[] fenrevioIds;

    public SelectedIcon() {
        uriString = null;
        name = null;

        // -1 and null are the defaults for an instance that has not been filled in.
        myiconId = -1;
        fenrevioIds = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a fixed order, and the Parcel constructor reads them back in
        // that same order, so adding or moving a field means changing both places.
        dest.writeString(uriString);
        dest.writeString(name);

        dest.writeLong(myiconId);
        dest.writeLongArray(fenrevioIds);
    }

    public static final Parcelable.Creator<SelectedIcon> CREATOR = new Parcelable.Creator() {
        @Override
        public SelectedIcon createFromParcel(Parcel in) {
            return new SelectedIcon(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new SelectedIcon[size];
        }
    };

    public SelectedIcon(Parcel in) {
        uriString = in.readString();
        name = in.readString();
        myiconId = in.readLong();
        // createLongArray returns null when a null array was written, so fenrevioIds round-trips
        // as null.
        fenrevioIds = in.createLongArray();
    }
}
