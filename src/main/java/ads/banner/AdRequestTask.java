/*
 * Runnable that starts one ad request for a banner unless the keyguard is in restricted input
 * mode. The request's parameters are read from the banner's fields when run() executes, so setter
 * calls made before then take effect. The result goes to the stored AdListener.
 */
package ads.banner;

import android.app.KeyguardManager;

import ad.request.AdListener;
import ad.request.AdRequestLauncher;
import app.effect.FileUtils2;
import errors.AdError;
import ui.ToastUtils;

public class AdRequestTask implements Runnable {
    public final AdListener callback;
    public final BannerView banner;
    public final String endpoint;

    public AdRequestTask(BannerView bannerView, String endpoint, AdListener adListener) {
        this.banner = bannerView;
        this.endpoint = endpoint;
        this.callback = adListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        KeyguardManager keyguardManager = this.banner.keyguardManager;
        // A null KeyguardManager counts as unlocked, so the request is still started.
        if (!(keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())) {
            BannerView bannerView = this.banner;
            AdRequestLauncher.startRequest(bannerView.context, this.endpoint, bannerView.accessToken, bannerView.bucketId, "8.12.0", null, bannerView.debug, bannerView.requestIndex, this.callback, bannerView.targetEndPoint, null);
            return;
        }
        FileUtils2.logError("Screen is locking.");
        BannerView bannerView2 = this.banner;
        AdError error = new AdError(113, "Screen is locking.");
        // Without a registered listener the locked case is only logged, and no error is delivered.
        if (bannerView2.yjAdBannerListener != null) {
            ToastUtils.postToMain(new CallbackRunner(bannerView2, error));
        }
    }
}
