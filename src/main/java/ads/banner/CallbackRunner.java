/*
 * Runnable that, when run, reads the banner's dispatcher field at that moment and, if one is set,
 * dispatches the unwrapped banner as an Event together with the stored callback.
 */
package ads.banner;

import callback.ResultCallback;
import event.Dispatcher;
import event.Event;

public class CallbackRunner implements Runnable {
    public final BannerView owner;
    public final ResultCallback callback;

    public CallbackRunner(BannerView bannerView, ResultCallback resultCallback) {
        owner = bannerView;
        callback = resultCallback;
    }

    @Override
    public void run() {
        BannerView bannerView = owner;
        Dispatcher dispatcher = bannerView.yjAdBannerListener;
        if (dispatcher != null) {
            dispatcher.dispatch((Event) BannerView.unwrap(bannerView), callback);
        }
    }
}
