/*
 * Reads the advertising ID and limit-ad-tracking flag through Google Play services'
 * AdvertisingIdClient and leaves them in public fields for the caller to read after
 * fetchAdvertisingId returns. A failure or a call made on the main thread leaves both fields null,
 * so callers must run the fetch on a background thread and treat null as "not available".
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdFetcher {
    public Context context = null;
    public String advertisingId = null;
    public Boolean limitAdTracking = null;

    /**
     * The context is copied from the CustomLogConfig singleton when the fetcher is constructed, so
     * the singleton must be configured before this point.
     */
    public AdvertisingIdFetcher() {
        context = CustomLogConfig.getInstance().context;
    }

    public void fetchAdvertisingId() {
        try {
            if(Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if(info != null) {
                        advertisingId = info.getId();
                        limitAdTracking = info.isLimitAdTrackingEnabled();
                        CustomLogUtils.logDebug("GooglePlayService AdvertisingID 取得成功 : " + advertisingId);
                    }
                } catch (Exception e) {
                    CustomLogUtils.logError("GooglePlayService AdvertisingID 取得失敗");
                    CustomLogUtils.logDebug(CustomLogUtils.getStackTraceString(e));
                    advertisingId = null;
                    limitAdTracking = null;
                }
            } else {
                CustomLogUtils.logError("GooglePlayService メインスレッドからは呼び出せません。");
                advertisingId = null;
                limitAdTracking = null;
            }
        } catch (Throwable t) {
            CustomLogUtils.logDebug("GooglePlayService から AdvertisingID 取得に失敗");
            CustomLogUtils.logDebug(CustomLogUtils.getStackTraceString(t));
            advertisingId = null;
            limitAdTracking = null;
        }
    }
}
