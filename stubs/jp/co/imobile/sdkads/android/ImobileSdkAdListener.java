// Stand-in for the i-mobile ad SDK's listener (not on any served registry): the callbacks the app
// overrides, each doing nothing unless overridden.
package jp.co.imobile.sdkads.android;

import android.graphics.Bitmap;

import java.util.List;

public abstract class ImobileSdkAdListener {

    public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeAdData> nativeAdDataList) {
    }

    public void onNativeAdImageReciveCompleted(Bitmap image) {
    }

    public void onFailed(FailNotificationReason reason) {
    }
}
