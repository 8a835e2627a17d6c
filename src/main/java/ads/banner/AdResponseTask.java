/*
 * Turns one ad response into a displayed banner. It checks the ad type against
 * BannerView.SUPPORTED_AD_TYPES, parses the ad JSON, and builds a WebView when the parsed ad's
 * status is "isad". It then attaches that view to the banner, fires tracking URLs, updates the
 * banner's MeasurementReporter and submits a ReportTask. Failures before the view step end the run
 * early and are reported through notifyAdFailed or a CallbackRunner when a listener is set. From
 * the view step onward everything runs even when no view was built.
 */
package ads.banner;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import ad.request.AdResponse;
import admodel.AdData;
import adview.AdEventListener;
import adview.AdViewBuilder;
import adview.AdWebViewClient;
import app.ads.ExecutorHelpers;
import app.cookie.TextValue;
import app.effect.FileUtils2;
import app.telvatra.TelvaTraHelper;
import errors.AdError;
import jp.co.weltalin.cybevio.data.util.DataUtils;
import net.selvanex.ClientSettings;
import omconfig.StringPair;
import omhelper.ErrorDialogs;
import report.MeasurementReporter;
import report.ReportTask;
import state.ReportState;
import ui.ToastUtils;
import webview.AdWebView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

public class AdResponseTask implements Runnable {
    public final BannerRef bannerRef;
    public final AdResponse response;

    public AdResponseTask(BannerRef bannerRef, AdResponse adResponse) {
        this.bannerRef = bannerRef;
        this.response = adResponse;
    }

    @Override // java.lang.Runnable
    public void run() {
        String adType = this.response.adType;
        String[] supportedTypes = BannerView.SUPPORTED_AD_TYPES;
        boolean supported = false;
        // A null or empty adType stays unsupported; otherwise a linear scan looks for an exact,
        // case-sensitive match in the supported list.
        if (!TextUtils.isEmpty(adType)) {
            String[] types = BannerView.SUPPORTED_AD_TYPES;
            int length = types.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                } else if (adType.equals(types[index])) {
                    supported = true;
                    break;
                } else {
                    index++;
                }
            }
        }
        if (!supported) {
            StringBuilder append = new StringBuilder().append("YJAdView does not support this AdType : ");
            if (adType == null) {
                adType = "null";
            }
            String message = append.append(adType).toString();
            FileUtils2.logError(message);
            // An unsupported type ends the run before any JSON is parsed; with no listener the
            // error is only logged.
            BannerView bannerView = this.bannerRef.banner;
            AdError error = new AdError(103, message);
            if (bannerView.yjAdBannerListener != null) {
                ToastUtils.postToMain(new CallbackRunner(bannerView, error));
                return;
            }
            return;
        }
        String adJson = this.response.adJson;
        List list = null;
        try {
            List parsedAds = TelvaTraHelper.parseAds(adJson, adType);
            // A null or empty parse result goes to notifyAdFailed, which passes no AdError,
            // whereas a JSONException reports error 104 through a CallbackRunner.
            if (!(parsedAds != null && !parsedAds.isEmpty())) {
                this.bannerRef.banner.notifyAdFailed();
                return;
            }
            list = parsedAds;
        } catch (JSONException e) {
            FileUtils2.logError("Failed to parse AD JSON");
            BannerView bannerView2 = this.bannerRef.banner;
            AdError error2 = new AdError(104, "Failed to parse AD JSON");
            if (bannerView2.yjAdBannerListener != null) {
                ToastUtils.postToMain(new CallbackRunner(bannerView2, error2));
            }
            return;
        }
        Objects.requireNonNull(this.bannerRef.banner);
        // Only the first parsed ad is used; any further ads in the list are ignored.
        AdData adData = list.size() == 0 ? null : (AdData) list.get(0);
        if (adData == null) {
            FileUtils2.logError("AD JSON has no AD");
            BannerView bannerView3 = this.bannerRef.banner;
            AdError error3 = new AdError(114, "AD JSON has no AD");
            if (bannerView3.yjAdBannerListener != null) {
                ToastUtils.postToMain(new CallbackRunner(bannerView3, error3));
                return;
            }
            return;
        }
        // The carousel format switches the banner into carouselMode, which makes
        // onInterceptTouchEvent keep mostly horizontal drags inside the banner.
        if (adType.equals("ydn_banner") && "auction_banner_carousel".equals(adData.adFormat)) {
            this.bannerRef.banner.carouselMode = true;
        }
        BannerView bannerView4 = this.bannerRef.banner;
        // The banner's OM SDK script is copied onto the ad here so it can be injected into the ad
        // HTML further down.
        adData.omSdkJs = bannerView4.omSdkJs;
        AdResponse adResponse = this.response;
        TextValue cookie = adResponse.cookie;
        // Cookie, header and credential values are flattened to plain strings once, so every
        // sendTrackingUrls call below gets the same values; a missing cookie or credentials pair
        // yields nulls, which sendTrackingUrls then leaves out of the headers.
        String cookieValue = cookie == null ? null : cookie.value;
        String headerValue = adResponse.headerValue;
        StringPair credentials = adResponse.credentials;
        String firstValue = credentials == null ? null : credentials.first;
        String secondValue = credentials == null ? null : credentials.second;
        // Ad events reach the banner's eventListener only while a BannerListener is registered;
        // otherwise the builder gets null.
        AdEventListener eventListener = bannerView4.yjAdBannerListener != null ? bannerView4.eventListener : null;
        Context context = bannerView4.context;
        boolean opaque = bannerView4.opaqueBackground;
        AdWebView webView = null;
        // For ydn_banner a WebView is built only when the builder's ad reports status "isad"; any
        // other status leaves webView null.
        if (adType.equals("ydn_banner")) {
            AdViewBuilder builder = new AdViewBuilder(context, adData, opaque, eventListener);
            AdData builderAd = builder.adData;
            if (builderAd != null) {
                String status = builderAd.status;
                if (status == null) {
                    status = "null";
                }
                FileUtils2.logDebug("AD status is : " + status);
                if ("isad".equals(status)) {
                    try {
                        webView = new AdWebView(builder.context);
                    } catch (NullPointerException e) {
                        FileUtils2.logError("Failed to create AD View");
                    }
                    if (webView != null) {
                        webView.setWebViewClient(new AdWebViewClient(builder));
                        webView.getSettings().setCacheMode(2);
                        webView.setVerticalScrollbarOverlay(true);
                        Context builderContext = builder.context;
                        AdData sizeAd = builder.adData;
                        int width = sizeAd.width;
                        int height = sizeAd.height;
                        // Ad sizes are in dp scaled by screen density and truncated by the int
                        // cast: width 320 at density 2.0 gives 640 px. A negative width becomes
                        // -1, and a negative height falls back to 50 dp, for example 150 px at
                        // density 3.0.
                        webView.setLayoutParams(new FrameLayout.LayoutParams((int) (width >= 0 ? width * DataUtils.getScreenDensity(builderContext) : -1.0d), (int) (height >= 0 ? height * DataUtils.getScreenDensity(builderContext) : DataUtils.getScreenDensity(builderContext) * 50.0d)));
                        // The builder's opaque flag comes from the banner's opaqueBackground at
                        // the time this task runs.
                        if (!builder.opaque) {
                            webView.setBackgroundColor(0);
                        }
                        AdData contentAd = builder.adData;
                        String omSdkJs = contentAd.omSdkJs;
                        String html = contentAd.html;
                        // Injection happens under the ErrorDialogs class lock and only while
                        // ErrorDialogs reports activated; otherwise the HTML loads unchanged.
                        synchronized (ErrorDialogs.class) {
                            if (ErrorDialogs.isActivated()) {
                                // If either the script or the HTML is empty, nothing is injected
                                // and the original HTML is loaded.
                                if (TextUtils.isEmpty(omSdkJs) || TextUtils.isEmpty(html)) {
                                    FileUtils2.logWarning("InjectOmsdkJs failed due to null OM SDK JS or null adResponseHtml.");
                                } else {
                                    try {
                                        // If injectScript throws, html keeps its previous value,
                                        // so the page is still loaded, just without the script.
                                        html = DataUtils.injectScript(omSdkJs, html);
                                    } catch (IllegalArgumentException e) {
                                        ErrorDialogs.handleException(e, "injecting OM SDK js");
                                    } catch (IllegalStateException e) {
                                        ErrorDialogs.handleException(e, "injecting OM SDK js");
                                    }
                                    FileUtils2.logDebug("OM SDK JS has been injected to adResponseHtml successfully.");
                                }
                            }
                        }
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }
                }
            }
        } else {
            FileUtils2.logError("Invalid AdType : " + adType);
        }
        BannerView bannerView5 = this.bannerRef.banner;
        // adView is replaced even with null, and a null adView makes later startMeasurement and
        // finishMeasurement calls fail their checkAdView test.
        bannerView5.adView = webView;
        View view = bannerView5.adView;
        if (view != null) {
            // The cast relies on the FrameLayout.LayoutParams assigned while building the WebView;
            // setting the params again after changing gravity makes the change apply.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.gravity = 1;
            this.bannerRef.banner.adView.setLayoutParams(layoutParams);
            // setForceDarkAllowed exists only from API 29, so older devices skip this call.
            if (Build.VERSION.SDK_INT >= 29) {
                this.bannerRef.banner.setForceDarkAllowed(false);
            }
            BannerView bannerView6 = this.bannerRef.banner;
            bannerView6.addView(bannerView6.adView);
        } else {
            FileUtils2.logError("AD View is null");
        }
        // Tracking and error reports follow the parsed ad's status rather than whether a view was
        // built, so they still run when view construction failed.
        String adStatus = adData.status;
        List<String> trackingUrls = adData.trackingUrls;
        if (adStatus == null) {
            BannerView bannerView7 = this.bannerRef.banner;
            AdError error5 = new AdError(115, "AD status is null");
            if (bannerView7.yjAdBannerListener != null) {
                ToastUtils.postToMain(new CallbackRunner(bannerView7, error5));
            }
        } else if ("isad".equals(adStatus)) {
            // With status isad but no view, failure is reported and tracking URLs are still sent
            // afterwards.
            if (this.bannerRef.banner.adView == null) {
                FileUtils2.logError("Status is isad but AdView is null");
                this.bannerRef.banner.notifyAdFailed();
            }
            // Response-level tracking URLs go first, then the ad's own URLs, both with the same
            // cookie, header and credentials.
            this.bannerRef.banner.sendTrackingUrls(this.response.trackingUrls, cookieValue, headerValue, firstValue, secondValue);
            if (adType.equals("ydn_banner")) {
                this.bannerRef.banner.sendTrackingUrls(trackingUrls, cookieValue, headerValue, firstValue, secondValue);
            }
        } else if ("noad".equals(adStatus)) {
            this.bannerRef.banner.notifyAdFailed();
            this.bannerRef.banner.sendTrackingUrls(this.response.trackingUrls, cookieValue, headerValue, firstValue, secondValue);
            if (adType.equals("ydn_banner")) {
                this.bannerRef.banner.sendTrackingUrls(trackingUrls, cookieValue, headerValue, firstValue, secondValue);
            }
        } else if ("error".equals(adStatus)) {
            BannerView bannerView8 = this.bannerRef.banner;
            AdError error6 = new AdError(116, "AD status is error");
            if (bannerView8.yjAdBannerListener != null) {
                ToastUtils.postToMain(new CallbackRunner(bannerView8, error6));
            }
        }
        // The reporter's settings take the response's reportSetting. An empty setting disables
        // reporting; otherwise the state is reset to unreported with this response's report key
        // and ad type.
        MeasurementReporter reporter = this.bannerRef.banner.measurementManager;
        AdResponse adResponse2 = this.response;
        ClientSettings clientSettings = reporter.settings;
        if (clientSettings != null && adResponse2 != null) {
            clientSettings.reportSetting = adResponse2.reportSetting;
            if (TextUtils.isEmpty(clientSettings.reportSetting)) {
                ClientSettings clientSettings2 = reporter.settings;
                Objects.requireNonNull(clientSettings2);
                clientSettings2.enabled = false;
            } else {
                ReportState reportState = reporter.state;
                reportState.reported = Boolean.FALSE;
                reportState.reportKey = adResponse2.reportKey;
                reportState.adType = adResponse2.adType;
            }
        }
        this.bannerRef.banner.measurementManager.record(2);
        this.bannerRef.banner.measurementManager.record(3);
        MeasurementReporter reporter2 = this.bannerRef.banner.measurementManager;
        Objects.requireNonNull(reporter2);
        ReportTask reportTask = new ReportTask(reporter2);
        // The shared executor is used while it is active; if it rejects the task or is inactive,
        // ToastUtils.runOnWorker takes the task instead, so it is still handed off.
        if (ExecutorHelpers.isExecutorActive()) {
            try {
                ExecutorHelpers.submitToExecutor(reportTask);
            } catch (RejectedExecutionException e) {
                ToastUtils.runOnWorker(reportTask);
            }
        } else {
            ToastUtils.runOnWorker(reportTask);
        }
    }
}
