package jp.co.weltalin.cybevio.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login data apps of the SDK share through SharedDataService: the v1 and v2 shared ID
 * tokens, the snonce that goes with them, and the FIDO log list as JSON.
 */
public class SharedData implements Parcelable {

    public String v1SharedIdToken;
    public String snonce;
    public String v2SharedIdToken;
    public String fidoLogList;

    public SharedData(String v1SharedIdToken, String snonce, String v2SharedIdToken, String fidoLogList) {
        this.v1SharedIdToken = v1SharedIdToken;
        this.snonce = snonce;
        this.v2SharedIdToken = v2SharedIdToken;
        this.fidoLogList = fidoLogList;
    }

    /** Data to share after a login: the snonce and the v2 ID token only. */
    public SharedData(String snonce, String v2SharedIdToken) {
        this("", snonce, v2SharedIdToken, "");
    }

    protected SharedData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    /** The ID token the zero-tap login uses: the v2 shared one. */
    public String getIdToken() {
        return v2SharedIdToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(v1SharedIdToken);
        dest.writeString(snonce);
        dest.writeString(v2SharedIdToken);
        dest.writeString(fidoLogList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharedData> CREATOR = new Creator<SharedData>() {
        @Override
        public SharedData createFromParcel(Parcel in) {
            return new SharedData(in);
        }

        @Override
        public SharedData[] newArray(int size) {
            return new SharedData[size];
        }
    };
}
