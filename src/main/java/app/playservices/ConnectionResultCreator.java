/*
 * Rebuilds a ConnectionResult from a Parcel by reading tagged fields until the end position
 * obtained at the start, then passes them to the constructor.
 */
package app.playservices;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.q(parcel);
        // Fields absent from the parcel keep these defaults, 0 or null.
        String message = null;
        PendingIntent pendingIntent = null;
        int statusCode = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            final int header = parcel.readInt();
            // Each field starts with a header int whose low 16 bits, kept by the char cast, select
            // the field. For example, header 0x00040002 selects id 2, which is statusCode.
            switch ((char) header) {
                case 1: {
                    versionCode = SafeParcelReader.l(parcel, header);
                    continue;
                }
                case 2: {
                    statusCode = SafeParcelReader.l(parcel, header);
                    continue;
                }
                case 3: {
                    pendingIntent = SafeParcelReader.d(parcel, header, PendingIntent.CREATOR);
                    continue;
                }
                case 4: {
                    message = SafeParcelReader.e(parcel, header);
                    continue;
                }
                // Any other id leaves all four values unchanged.
                default: {
                    SafeParcelReader.p(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.h(parcel, end);
        return new ConnectionResult(versionCode, statusCode, pendingIntent, message);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new ConnectionResult[n];
    }
}
