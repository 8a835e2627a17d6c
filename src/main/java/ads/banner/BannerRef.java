/*
 * Wraps a BannerView as the AdListener that AdResponseTask reads.
 */
package ads.banner;

import ad.request.AdListener;

public class BannerRef implements AdListener {
    public final BannerView banner;

    public BannerRef(BannerView bannerView) {
        this.banner = bannerView;
    }
}
