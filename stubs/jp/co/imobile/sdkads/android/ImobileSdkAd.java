// Stand-in for the i-mobile ad SDK (not on any served registry). It has only the members the app
// calls. No ad network is reached: a request for native ads ends at once with a failure, so the
// callers go on without an ad.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ImobileSdkAd {

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void start(String spotId) {
    }

    public static void stop(String spotId) {
    }

    public static void getNativeAdData(Context context, String spotId, final ImobileSdkAdListener listener) {
        // Listeners hear back on the main thread, after the call has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(FailNotificationReason.NETWORK_NOT_READY);
            }
        });
    }
}
