/*
 * Abstract FrameLayout hosting one ad view. Its setters store the request configuration that
 * AdRequestTask reads, AdResponseTask fills adView and carouselMode, and sendTrackingUrls fires
 * tracking requests on or off the main thread. startMeasurement opens or resumes an OM SDK session
 * on the current adView and finishMeasurement ends it; both need a non-empty omSdkJs and a
 * non-null adView. Failures reach the registered BannerListener through notifyAdFailed or
 * CallbackRunner.
 */
package ads.banner;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;

import adview.AdEventListener;
import app.ads.ExecutorHelpers;
import app.ads.LauncherIntents;
import app.cookie.TextValue;
import app.effect.FileUtils2;
import app.text.TextBuilders;
import app.util.LauncherUtils;
import app.util3.CommonUtils2;
import cj.f_2;
import listener.BannerListener;
import omconfig.MeasurementConfig;
import omconfig.MeasurementContext;
import omconfig.StringPair;
import omhelper.ErrorDialogs;
import omsession.MeasurementSession;
import report.MeasurementReporter;
import tracking.RequestHeaders;
import tracking.TrackingSender;
import tracking.TrackingTask;
import ui.ToastUtils;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.RejectedExecutionException;

public abstract class BannerView extends FrameLayout {
    /**
     * Ad types AdResponseTask accepts; a response of any other type is rejected before its JSON is
     * parsed.
     */
    public static final String[] SUPPORTED_AD_TYPES = {"ydn_banner"};
    public Context context = null;
    public String adUnitId = null;
    public String accessToken = null;
    public String bucketId = null;
    public boolean debug = false;
    public String targetEndPoint = null;
    /**
     * Null means no listener: error reports are then skipped and AdResponseTask passes no event
     * listener to the view builder.
     */
    public BannerListener yjAdBannerListener = null;
    public AdEventListener eventListener = new AdEventListener() {
    };
    /**
     * Current ad view, set by AdResponseTask; it stays null after a failed build, which blocks
     * both measurement methods.
     */
    public View adView = null;
    public boolean opaqueBackground = true;
    /**
     * Non-null once startMeasurement succeeds; finishMeasurement sets it back to null only when
     * the finish succeeds.
     */
    public MeasurementSession measurementSession = null;
    public String omSdkJs = null;
    /**
     * Holds detached ad views for recycleAdView; each successful add is followed one second later
     * by a single poll.
     */
    public Queue<View> viewQueue = new ArrayDeque();
    public KeyguardManager keyguardManager;
    /**
     * Reporter whose settings and state AdResponseTask updates after each parsed response before
     * submitting a ReportTask.
     */
    public MeasurementReporter measurementManager;
    /**
     * Starts at -1 and is passed unchanged to AdRequestLauncher.startRequest.
     */
    public int requestIndex = -1;
    /**
     * Scaled touch slop from ViewConfiguration, the minimum drag distance before carousel handling
     * reacts.
     */
    public int touchSlop = 0;
    /**
     * Touch start position kept between onInterceptTouchEvent calls for the distance and angle
     * test.
     */
    public float downX = 0.0f;
    public float downY = 0.0f;
    /**
     * Set only by AdResponseTask for auction_banner_carousel ads and not reset anywhere in this
     * class.
     */
    public boolean carouselMode = false;

    public BannerView(Context context, String adUnitId) {
        super(context);
        this.context = context;
        this.adUnitId = adUnitId;
        // getSystemService may return null, and AdRequestTask treats a null keyguard manager as
        // unlocked.
        this.keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        this.measurementManager = new MeasurementReporter(context, adUnitId);
        setWillNotDraw(false);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns the given banner itself, reached through the private getSelf.
     */
    public static BannerView selfOf(BannerView banner) {
        return banner.getSelf();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        FileUtils2.logDebug("Set AdUnitID : " + adUnitId);
    }

    @Deprecated
    public String getTargetEntryPoint() {
        return this.targetEndPoint;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Only whether a token is set is logged, never its value.
        FileUtils2.logDebug("Set AccessToken : " + (accessToken == null ? "null" : "(hidden)"));
    }

    /**
     * The flag lives in LauncherIntents, so it is shared by every banner; it is guarded by that
     * class lock as well as this banner's monitor.
     */
    public synchronized boolean getNeedWebViewResumeTimers() {
        boolean needResumeTimers;
        synchronized (LauncherIntents.class) {
            needResumeTimers = LauncherIntents.needResumeTimers;
        }
        return needResumeTimers;
    }

    public synchronized void setNeedWebViewResumeTimers(boolean needResumeTimers) {
        synchronized (LauncherIntents.class) {
            LauncherIntents.needResumeTimers = needResumeTimers;
        }
        FileUtils2.logDebug("Set ResumeTimers Flag: " + needResumeTimers);
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
        FileUtils2.logDebug("Set BucketID: " + bucketId);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        FileUtils2.logDebug("Set Debug : " + debug);
    }

    public void setTargetEndPoint(String targetEndPoint) {
        this.targetEndPoint = targetEndPoint;
    }

    @Deprecated
    public void setTargetEntryPoint(String targetEndPoint) {
        this.targetEndPoint = targetEndPoint;
    }

    public void setYJAdBannerListener(BannerListener listener) {
        this.yjAdBannerListener = listener;
    }

    public void setOpaqueBackground(boolean opaque) {
        // The flag takes effect when AdResponseTask builds the next WebView, which reads it.
        this.opaqueBackground = opaque;
        View view = this.adView;
        if (view != null) {
            view.setBackgroundColor(0);
        }
        FileUtils2.logDebug("Set Opaque : " + opaque);
    }

    /**
     * Detaches all children and queues the current adView, then schedules one poll a second later
     * that discards the queue head. A null adView makes ArrayDeque.add throw NullPointerException,
     * which is caught and logged while the poll is still scheduled. new Handler() binds to the
     * calling thread's Looper, so the caller needs one.
     */
    public synchronized void recycleAdView() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        try {
            this.viewQueue.add(this.adView);
        } catch (Exception e) {
            FileUtils2.logError("Failed to add a view to ViewQueue");
        }
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                View view = BannerView.this.viewQueue.poll();
            }
        }, 1000L);
    }

    /**
     * Returns false only for a null list and true otherwise, including an empty list; empty URL
     * strings are skipped. The result says nothing about whether any request succeeded.
     */
    public boolean sendTrackingUrls(List<String> urls, String cookieValue, String headerValue, String firstValue, String secondValue) {
        if (urls == null) {
            return false;
        }
        if (urls.isEmpty()) {
            return true;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                // Each URL gets its own header set; credentials are attached only when both parts
                // are non-null, and a null cookie or header value is left unset.
                RequestHeaders headers = new RequestHeaders(url, "YJAd-ANDROID", "8.12.0");
                if (cookieValue != null) {
                    headers.cookie = new TextValue(cookieValue, 2);
                }
                if (headerValue != null) {
                    headers.headerValue = headerValue;
                }
                if (firstValue != null && secondValue != null) {
                    headers.credentials = new StringPair(firstValue, secondValue, 1);
                }
                Context context = this.context;
                Map<String, String> headerMap = headers.toMap();
                // On the main thread the request is handed to a background worker.
                if (Thread.currentThread().equals(context.getMainLooper().getThread())) {
                    TrackingTask task = new TrackingTask(context, url, headerMap, false);
                    if (ExecutorHelpers.isExecutorActive()) {
                        try {
                            ExecutorHelpers.submitToExecutor(task);
                        } catch (RejectedExecutionException e) {
                            ToastUtils.runOnWorker(task);
                        }
                    } else {
                        ToastUtils.runOnWorker(task);
                    }
                } else {
                    // Off the main thread the request is made directly through TrackingSender.send
                    // on the current thread.
                    TrackingSender.send(context, url, headerMap, false);
                }
            }
        }
        return true;
    }

    public void notifyAdFailed() {
        // The early return avoids posting at all, and the posted runnable checks again because the
        // listener may be cleared before it runs; onAdFailed always receives null.
        if (this.yjAdBannerListener == null) {
            return;
        }
        ToastUtils.postToMain(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BannerListener listener = BannerView.this.yjAdBannerListener;
                if (listener != null) {
                    listener.onAdFailed(null);
                }
            }
        });
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getBucketId() {
        return this.bucketId;
    }

    public String getTargetEndPoint() {
        return this.targetEndPoint;
    }

    public BannerListener getYJAdBannerListener() {
        return this.yjAdBannerListener;
    }

    /**
     * The first successful call registers adView in a new session and starts it. While a session
     * exists, later calls re-register the current adView and replace its friendly obstructions.
     * Returns false when the script or view is missing, when no session could be started, or when
     * the resume fails.
     */
    public boolean startMeasurement(CommonUtils2... obstructions) {
        boolean resumed = false;
        if (!checkOmSdkJs(this.omSdkJs, "starting a measurement")) {
            return false;
        }
        View adView = this.adView;
        if (!checkAdView(adView, "starting a measurement")) {
            return false;
        }
        if (this.measurementSession == null) {
            MeasurementSession newSession = null;
            // All OM SDK work holds the ErrorDialogs class lock and is skipped while ErrorDialogs
            // is not activated, which leaves newSession null and counts as failure.
            synchronized (ErrorDialogs.class) {
                if (ErrorDialogs.isActivated()) {
                    if (TextUtils.isEmpty("8.12.0")) {
                        FileUtils2.logWarning("OM SDK RegisterView failed due to null or empty version.");
                    } else {
                        MeasurementConfig config = ErrorDialogs.createSessionConfiguration(adView, true, false);
                        if (config == null) {
                            FileUtils2.logWarning("OM SDK RegisterView failed due to the failure of AdSessionConfiguration creation.");
                        } else {
                            try {
                                LauncherUtils.checkNotEmpty("ExamplePartner", "Name is null or empty");
                                LauncherUtils.checkNotEmpty("8.12.0", "Version is null or empty");
                                StringPair partner = new StringPair("ExamplePartner", "8.12.0", 0);
                                MeasurementContext sessionContext;
                                // A WebView ad gets a web session context; any other view gets a
                                // native context built with only the partner.
                                if (adView instanceof WebView) {
                                    FileUtils2.logDebug("The target View of registerView is WebView.");
                                    sessionContext = ErrorDialogs.createWebSessionContext(partner, (WebView) adView, null, null);
                                } else {
                                    FileUtils2.logDebug("The target View of registerView is not WebView.");
                                    sessionContext = ErrorDialogs.createNativeSessionContext(partner, null, null, null, null);
                                }
                                if (sessionContext == null) {
                                    FileUtils2.logWarning("OM SDK RegisterView failed due to the failure of AdSessionContext creation.");
                                } else {
                                    MeasurementSession session = new MeasurementSession();
                                    f_2 adSession = f_2.K(config, sessionContext);
                                    adSession.n0(adView);
                                    session.adSession = adSession;
                                    // obstructions is null only when a caller passes a null array
                                    // explicitly; a call with no arguments gives an empty array
                                    // and still takes this path.
                                    if (obstructions != null) {
                                        ErrorDialogs.addFriendlyObstructions(session, obstructions);
                                        FileUtils2.logDebug("AddFriendlyObstruction before OM SDK registerView complete.");
                                    } else {
                                        FileUtils2.logDebug("AddFriendlyObstruction was skipped.");
                                    }
                                    newSession = ErrorDialogs.startSession(session, false);
                                    FileUtils2.logDebug("OM SDK start success.");
                                }
                            } catch (IllegalArgumentException e) {
                                ErrorDialogs.handleException(e, "registering an Ad view");
                            }
                        }
                    }
                }
            }
            // The field is assigned even when null, so after a failed start the next call attempts
            // a fresh start again.
            this.measurementSession = newSession;
            if (newSession == null) {
                FileUtils2.logWarning(TextBuilders.startBuilder("OM SDK registerView failed,Ad UnitId:").append(FileUtils2.toLogString(this.adUnitId)).append(".").toString());
                return false;
            }
        } else {
            MeasurementSession session = this.measurementSession;
            synchronized (ErrorDialogs.class) {
                if (ErrorDialogs.isActivated()) {
                    try {
                        // Resume first removes all friendly obstructions and then adds the given
                        // ones, so obstructions do not pile up across calls; a failed removal is
                        // only logged.
                        f_2 adSession = (f_2) session.adSession;
                        if (adSession == null) {
                            FileUtils2.logWarning("OM SDK Resume failed due to null AdSession.");
                        } else {
                            adSession.n0(adView);
                            if (ErrorDialogs.removeAllFriendlyObstructions(session)) {
                                FileUtils2.logDebug("All added FriendlyObstructions has been removed before OM SDK resume.");
                            } else {
                                FileUtils2.logWarning("Failed to removeAllFriendlyObstructions before OM SDK resume.");
                            }
                            if (obstructions != null) {
                                for (CommonUtils2 obstruction : obstructions) {
                                    ErrorDialogs.addFriendlyObstruction(session, obstruction);
                                }
                                FileUtils2.logDebug("AddFriendlyObstruction before OM SDK resume complete.");
                            } else {
                                FileUtils2.logDebug("AddFriendlyObstruction was skipped.");
                            }
                            FileUtils2.logDebug("OM SDK Resume success.");
                            resumed = true;
                        }
                    } catch (IllegalArgumentException e) {
                        ErrorDialogs.handleException(e, "resuming a measurement");
                    }
                }
            }
            if (resumed) {
                FileUtils2.logDebug(TextBuilders.startBuilder("ResumeMeasurement success,AdUnitId:").append(this.adUnitId).append(".").toString());
            } else {
                FileUtils2.logWarning(TextBuilders.startBuilder("ResumeMeasurement failed,AdUnitId:").append(FileUtils2.toLogString(this.adUnitId)).append(".").toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the session and clears its fields under the ErrorDialogs lock. The banner's session
     * reference is cleared only when that succeeds, so a failed finish leaves the session in place
     * for another attempt.
     */
    public boolean finishMeasurement() {
        if (!checkOmSdkJs(this.omSdkJs, "finishing a measurement")) {
            return false;
        }
        if (!checkAdView(this.adView, "finishing a measurement")) {
            return false;
        }
        MeasurementSession session = this.measurementSession;
        synchronized (this) {
            if (session == null) {
                FileUtils2.logWarning("Fail to execute finishing a measurement due to the null OM SDK Session,Ad UnitId:" + FileUtils2.toLogString(getSelf().adUnitId) + ".");
                return false;
            }
        }
        MeasurementSession currentSession = this.measurementSession;
        boolean finished = false;
        synchronized (ErrorDialogs.class) {
            // If ErrorDialogs is not activated, finished stays false and the session is kept.
            if (ErrorDialogs.isActivated() && currentSession != null) {
                f_2 adSession = (f_2) currentSession.adSession;
                if (adSession != null) {
                    // The adSession is nulled right after S() so a second finish on the same
                    // session object skips this call.
                    adSession.S();
                    currentSession.adSession = null;
                }
                currentSession.sessionConfig = null;
                currentSession.sessionContext = null;
                FileUtils2.logDebug("OM SDK Finish success.");
                finished = true;
            }
        }
        if (finished) {
            this.measurementSession = null;
        } else {
            FileUtils2.logWarning(TextBuilders.startBuilder("finishMeasurement failed,Ad UnitId:").append(FileUtils2.toLogString(getSelf().adUnitId)).append(".").toString());
        }
        return finished;
    }

    /**
     * Logs at level 4 with the action name and the ad unit id and returns false for a null view;
     * synchronized on this banner.
     */
    public final synchronized boolean checkAdView(View view, String action) {
        if (view == null) {
            FileUtils2.log(4, "Fail to execute " + action + " due to the null AdView,Ad UnitId:" + FileUtils2.toLogString(getSelf().adUnitId) + ".", null);
            return false;
        }
        return true;
    }

    /**
     * Same pattern for the OM SDK script: a null or empty string fails and logs the action name
     * and ad unit id.
     */
    public final synchronized boolean checkOmSdkJs(String js, String action) {
        if (TextUtils.isEmpty(js)) {
            FileUtils2.log(4, "Fail to execute " + action + " due to the null or empty OM SDK JS,Ad UnitId:" + FileUtils2.toLogString(getSelf().adUnitId) + ".", null);
            return false;
        }
        return true;
    }

    // In carousel mode, mostly horizontal drags keep the parent from intercepting touches.
    @Override // android.view.ViewGroup, android.view.View
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.carouselMode) {
            int action = motionEvent.getAction();
            // downX and downY come from the action-0 event, and later action-2 events measure
            // their drag from that point.
            if (action == 0) {
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
            } else if (action == 2) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                float dx = x - this.downX;
                float dy = y - this.downY;
                // A move counts once it has gone at least touchSlop from the start and its angle
                // from horizontal is under 45 or over 135 degrees. Example: dx 30, dy 10 gives
                // distance about 31.6 and angle about 18.4, so ancestors are told not to intercept
                // if touchSlop is 31 or less; dx -30, dy 10 gives about 161.6 and also counts,
                // while dx 10, dy 30 gives about 71.6 and is left alone.
                if (Math.sqrt((dx * dx) + (dy * dy)) >= this.touchSlop && (Math.abs(Math.toDegrees(Math.atan2(y - this.downY, x - this.downX))) < 45.0d || 135.0d < Math.abs(Math.toDegrees(Math.atan2(y - this.downY, x - this.downX))))) {
                    requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        // The result is always ViewGroup's default, so the banner only asks ancestors not to
        // intercept and does not take the gesture itself.
        return super.onInterceptTouchEvent(motionEvent);
    }

    private BannerView getSelf() {
        return this;
    }
}
