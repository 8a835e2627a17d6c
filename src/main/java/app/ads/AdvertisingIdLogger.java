/*
 * Reads the identifier from the supplied advertising info, writes it to the debug log with a
 * label, and returns it unchanged.
 */
package app.ads;

import app.effect.FileUtils2;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdLogger {
    public static String logAdvertisingId(final AdvertisingIdClient.Info advertisingInfo) {
        final String id = advertisingInfo.getId();
        FileUtils2.logDebug("Advertising ID is : " + id);
        return id;
    }
}
