/*
 * Rebuilds a Feature from a Parcel by reading tagged fields until the end position obtained at the
 * start: id 1 is name, 2 is oldVersion and 3 is version.
 */
package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.q(parcel);
        String name = null;
        // A parcel without field 3 yields version -1, a missing field 2 leaves oldVersion 0, and a
        // missing field 1 leaves name null.
        long version = -1L;
        int oldVersion = 0;
        while (parcel.dataPosition() < end) {
            final int header = parcel.readInt();
            // The char cast keeps the header's low 16 bits as the field id, so ids other than 1 to
            // 3 set no value.
            switch ((char) header) {
                case 1: {
                    name = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 2: {
                    oldVersion = SafeParcelReader.l(parcel, header);
                    continue;
                }
                case 3: {
                    version = SafeParcelReader.n(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.p(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.h(parcel, end);
        return new Feature(name, oldVersion, version);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new Feature[n];
    }
}
