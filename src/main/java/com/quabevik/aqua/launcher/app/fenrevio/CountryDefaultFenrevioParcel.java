/*
 * Wraps a CountryDefaultFenrevioResponse so it can travel inside a Parcel. writeToParcel flattens
 * the response's ID and its two screenshot lists. The Parcel constructor, reached through CREATOR,
 * rebuilds a fresh response from those values, and getCountryDefaultParcel hands back the wrapped
 * response.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioResponse;

public class CountryDefaultFenrevioParcel implements Parcelable {

    /**
     * The direct constructor stores the caller's object itself, so later changes to that object
     * show through getCountryDefaultParcel.
     */
    private CountryDefaultFenrevioResponse response;

    public CountryDefaultFenrevioParcel(CountryDefaultFenrevioResponse response) {
        this.response = response;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: fenrevio ID, then screenshot
     * URLs, then screenshot IDs. Changing the order on either side breaks unparceling.
     */
    public CountryDefaultFenrevioParcel(Parcel in) {
        response = new CountryDefaultFenrevioResponse();
        this.response.setFenrevioId(in.readLong());
        this.response.setScreenshotUrls(in.readArrayList(String.class.getClassLoader()));
        this.response.setScreenshotIds(in.readArrayList(Long.class.getClassLoader()));
    }

    /**
     * Zero means the parceled data holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.response.getFenrevioId());
        dest.writeList(response.getScreenshotUrls());
        dest.writeList(response.getScreenshotIds());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances when
     * unparceling.
     */
    public static final Parcelable.Creator<CountryDefaultFenrevioParcel> CREATOR = new Parcelable.Creator<CountryDefaultFenrevioParcel>() {
        public CountryDefaultFenrevioParcel createFromParcel(Parcel in) {
            return new CountryDefaultFenrevioParcel(in);
        }

        public CountryDefaultFenrevioParcel[] newArray(int size) {
            return new CountryDefaultFenrevioParcel[size];
        }
    };

    public CountryDefaultFenrevioResponse getCountryDefaultParcel() {
        return response;
    }
}
