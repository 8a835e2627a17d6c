// Stand-in for one native ad of the i-mobile ad SDK (not on any served registry), with the members
// the app calls. The stand-in SDK never hands one out.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.View;

public class ImobileSdkAdsNativeAdData {
    private final String title;
    private final String description;

    public ImobileSdkAdsNativeAdData(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** There is no ad image to load, so the listener is not called. */
    public void getAdImage(Activity activity, ImobileSdkAdListener listener) {
    }

    public void setClickEvent(View view) {
    }
}
