/*
 * Holds a shortcut's id, package name and owning user so they can travel inside an Android Parcel.
 * writeToParcel writes the three values in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together.
 */
package com.quabevik.aqua.launcher.app.shortcut;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

public class LauncherShortcutCompat implements Parcelable {

	public final String shortcutId;
	public final String packageName;
	public UserHandle userHandle;

	public LauncherShortcutCompat(String shortcutId, String packageName, UserHandle userHandle) {
		this.shortcutId = shortcutId;
		this.packageName = packageName;
		this.userHandle = userHandle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shortcutId);
		dest.writeString(packageName);
		dest.writeParcelable(userHandle, flags);
	}

	/**
	 * Android's Parcel machinery looks up this static field to rebuild instances; createFromParcel
	 * hands the Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<LauncherShortcutCompat> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel in) {
			return new LauncherShortcutCompat(in);
		}

		@Override
		public Object[] newArray(int size) {
			return new LauncherShortcutCompat[size];
		}
	};

	public LauncherShortcutCompat(Parcel in) {
		shortcutId = in.readString();
		packageName = in.readString();
		// This class's loader is passed so the nested UserHandle can be unmarshalled.
		userHandle = in.readParcelable(getClass().getClassLoader());
	}
}
