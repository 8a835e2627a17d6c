/*
 * Tracks which tagged views under one root view are on screen and turns changes into start and end
 * log events. refreshViewState runs one pass: if the root lacks window focus or an excluded view
 * overlaps screenRect, every visible state is ended. Otherwise ViewFinder updates viewStates and
 * processViewStates compares each state with its previous pass. Events combine per-state fields
 * with common session parameters and are queued on the ActionLogger while holding its lock. Page
 * views go through sendPageView with an optional 5-second debounce, and showDebugView sets up the
 * optional overlay, which is updated through the handler.
 */
package analytics.yas;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewTracker {
    public View debugView;
    public Handler handler;
    public String applicationSession = "";
    public String viewSession = "";
    /**
     * Keyed by the dash-joined parameter string from ViewFinder; an entry is removed once its end
     * event is sent.
     */
    public Map<String, ViewState> viewStates = new HashMap<>();
    public ViewFinder viewFinder = new ViewFinder();
    public String service = null;
    public String optType = null;
    public String pslId = null;
    public String appType = "app";
    public String aid = "";
    public String appVersion = "";
    /**
     * Starting at 1 means the first debounced page view is accepted, because the current clock is
     * far past it.
     */
    public long lastPageViewTime = 1;
    public ActionLogger logger;
    /**
     * A weak reference, so the tracker does not keep the root view alive; once the view is
     * collected, refreshViewState treats the tracker as inactive.
     */
    public WeakReference<View> viewRef;
    public WindowManager windowManager;
    /**
     * Gravity and window type are replaced in showDebugView before these params are used.
     */
    public WindowManager.LayoutParams debugLayoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT
    );
    // 画面の可視範囲を保持する
    public Rect screenRect;

    /**
     * コンストラクタ<br>
     * pslId は使用せず、常に null とする
     */
    public ViewTracker(
        ActionLogger logger, View view, String appSession,
        String service, String optType, String pslId, String appType, String clientId, String versionName
    ) {
        this.logger = logger;
        this.viewRef = new WeakReference<>(view);
        this.applicationSession = appSession;
        // Each tracker gets a fresh view session ID, while the application session comes from the
        // caller.
        this.viewSession = LogUtil.generateId();
        this.service = service;
        this.optType = optType;
        this.pslId = null;
        this.appType = appType;
        this.aid = clientId;
        this.appVersion = versionName;
    }

    public void showDebugView(Context context) {
        // Nothing is set up when debug UI is off, leaving handler and debugView null;
        // refreshViewState and DebugTextRunnable check for that.
        if (!YasTracker.debugUi) return;
        this.handler = new Handler(context.getMainLooper());
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.debugLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        this.debugLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        final LayoutInflater inflater = LayoutInflater.from(context);
        this.debugView = inflater.inflate(R.layout.ual_debug, null);
        // addView is posted to the main looper's handler so it runs on the main thread; a failure
        // is only printed.
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.addView(debugView, debugLayoutParams);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        );
    }

    /**
     * ログの送信
     *
     * @param state 送信したいデータ
     */
    public final void reportViewEnd(ViewState state) {
        // Both ts and end_time come from viewableStartTime, and each unreliable flag replaces its
        // value with null while keeping the key.
        Map<String, Object> params = new HashMap<>();
        // ts（画面から消えた時刻）
        params.put("ts", state.viewableStartTime);
        // 画面に可視になった時刻
        if (state.startTimeUnreliable) {
            params.put("start_time", null);
        } else {
            params.put("start_time", state.startTime);
        }
        // 画面から消えた時刻
        if (state.endTimeUnreliable) {
            params.put("end_time", null);
        } else {
            params.put("end_time", state.viewableStartTime);
        }
        // 滞在時間の算出
        if (state.startTimeUnreliable || state.endTimeUnreliable) {
            params.put("view_time", null);
        } else {
            // Example: startTime 10000 and viewableStartTime 13500 give a view_time of 3500 ms.
            params.put("view_time", state.viewableStartTime - state.startTime);
        }
        // 画面内に表示された割合
        if (state.viewRateUnreliable) {
            params.put("view_rate", null);
        } else {
            params.put("view_rate", state.viewRate);
        }
        // 共通パラメータ
        this.putCommonParams(params);
        // The view's allowed parameters come last; ViewFinder has already removed view_type from
        // them.
        params.putAll(state.params);

        ActionLogger logger = this.logger;
        // viewType selects the action_id; list and unrecognised types also carry viewable_time,
        // while digest and detail do not. An empty or unknown type is still queued, with no
        // action_id.
        switch (state.viewType) {
            case "list":
                // 閲覧可能時間
                if (state.viewableTimeUnreliable || state.startTimeUnreliable || state.endTimeUnreliable) {
                    params.put("viewable_time", null);
                } else {
                    params.put("viewable_time", state.viewableTime);
                }
                // Queueing, flushing and debug logging happen under the logger's monitor, so other
                // code that locks the same logger cannot change pendingEvents in between.
                synchronized (logger) {
                    params.put("action_id", "view_content_list_end");
                    params.put("connection_type", logger.getConnectionType());
                    logger.pendingEvents.add(params);
                    logger.flushIfDue();
                    logger.logDebug("view_content_list_end", params);
                }
                break;
            case "digest":
                synchronized (logger) {
                    params.put("action_id", "view_content_digest_end");
                    params.put("connection_type", logger.getConnectionType());
                    logger.pendingEvents.add(params);
                    logger.flushIfDue();
                    logger.logDebug("view_content_digest_end", params);
                }
                break;
            case "detail":
                synchronized (logger) {
                    params.put("action_id", "view_content_detail_end");
                    params.put("connection_type", logger.getConnectionType());
                    logger.pendingEvents.add(params);
                    logger.flushIfDue();
                    logger.logDebug("view_content_detail_end", params);
                }
                break;
            default:
                // 閲覧可能時間
                if (state.viewableTimeUnreliable || state.startTimeUnreliable || state.endTimeUnreliable) {
                    params.put("viewable_time", null);
                } else {
                    params.put("viewable_time", state.viewableTime);
                }
                synchronized (logger) {
                    params.put("connection_type", logger.getConnectionType());
                    logger.pendingEvents.add(params);
                    logger.flushIfDue();
                    logger.logDebug("", params);
                    LogUtil.logDebug("画面（リスト/ダイジェスト/詳細）が指定されていません。アクションが判別できませんでした。");
                }
                break;
        }
    }

    /**
     * Sends one page view; the caller's params map is modified in place.
     */
    public synchronized void sendPageView(Map<String, Object> params, String hierarchyId, boolean isDebounce) {
        if (params == null) {
            return;
        }

        // 前回の送信から5秒以内の場合は送信しない
        if (isDebounce) {
            long time = Long.valueOf(System.currentTimeMillis());
            // Example with isDebounce: a call 3 s after the last accepted one is dropped and
            // lastPageViewTime is left unchanged, while a call at 6 s is sent and updates it;
            // because of abs, a clock that moved back by less than 5 s is also rejected.
            if (5 * 1000 > Math.abs(time - this.lastPageViewTime)) {
                return;
            }
            this.lastPageViewTime = time;
        }
        // hierarchyId
        params.put("hierarchy_id", hierarchyId);
        // 時刻
        params.put("ts", System.currentTimeMillis());
        // 共通パラメータ
        this.putCommonParams(params);
        // A nopv value set by the caller is kept; only a missing one defaults to false.
        if (!params.containsKey("nopv")) {
            params.put("nopv", false);
        }
        // ログ送信
        this.logger.logPageView(params);
        View view = this.debugView;
        // The toast goes through the overlay view's own handler, which Android provides only while
        // the view is attached to a window.
        if (YasTracker.debugUi && view.getHandler() != null) {
            view.getHandler().post(new ToastRunnable(view, "pageview"));
        }
    }

    /**
     * viewの状態を更新し、必要に応じてログを送信する
     */
    public synchronized void refreshViewState() {
        // Clearing debugLog lets ViewFinder append lines for this pass only; an empty result
        // becomes the fallback text below.
        this.viewFinder.debugLog = "";

        View activeView = this.viewRef.get();
        boolean isActive = activeView != null && activeView.hasWindowFocus();
        // 非アクティブ、または除外対象のviewに覆われている場合はすべて終了扱いにする
        if (!isActive || this.viewFinder.isCoveredByExcludedView(activeView, this.screenRect)) {
            this.endVisibleViews();
        } else {
            // Collecting must come first: it sets isLogged and visibleRate on states seen in this
            // pass, and processing relies on those to tell shown, hidden and unseen views apart.
            this.viewFinder.collectViewStates(activeView, this.viewStates, this.screenRect);
            this.processViewStates();
        }

        String debugLog = this.viewFinder.debugLog.equals("") ? "可視要素なし" : this.viewFinder.debugLog;
        if (YasTracker.debugUi && this.handler != null) {
            this.handler.post(new DebugTextRunnable(this, debugLog));
        }
    }

    /**
     * Walks every state once per pass using a single timestamp; isVisible reflects earlier passes,
     * while visibleRate is this pass's result.
     */
    public final void processViewStates() {
        final long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, ViewState>> itr = this.viewStates.entrySet().iterator();
        while (itr.hasNext()) {
            ViewState state = itr.next().getValue();
            // 今回の走査で状態が更新されたview
            if (state.isLogged) {
                // 再び可視になった場合は終了時刻をリセットする
                if (state.viewableStartTime != 0 && state.visibleRate >= 0) {
                    state.viewableStartTime = 0;
                }
                // これから可視扱いにするviewの場合は開始時刻を記録する
                boolean isVisible = state.isVisible;
                // The start time is recorded on the pass where a state not yet visible first has a
                // rate of 0 or more.
                if (!isVisible && state.visibleRate >= 0) {
                    state.startTime = now;
                }
                // 不可視になったviewの場合は終了時刻を記録する
                if (isVisible && state.visibleRate < 0 && state.viewableStartTime == 0) {
                    state.viewableStartTime = now;
                }

                // Half-visibility uses a 50% threshold: e.g. rates of 60, 70 and 40 on three
                // passes open an interval on the first and add its length to viewableTime on the
                // third.
                if (!state.isHalfVisible && state.visibleRate >= 50) {
                    state.halfVisibleStartTime = now;
                    state.isHalfVisible = true;
                }
                if (state.isHalfVisible && state.halfVisibleStartTime != 0 && state.visibleRate < 50) {
                    state.viewableTime += now - state.halfVisibleStartTime;
                    state.halfVisibleStartTime = 0;
                    state.isHalfVisible = false;
                }
                // Reset so the next pass can tell whether ViewFinder saw this state again.
                state.isLogged = false;
                if (isVisible && state.visibleRate < 0) {
                    // The end is reported only once the state has been invisible for more than 200
                    // ms since viewableStartTime; after removal, a later reappearance creates a
                    // new state with a new start event.
                    if (200 < now - state.viewableStartTime) {
                        this.reportViewEnd(state);
                        itr.remove();
                    }
                } else if (!isVisible && state.visibleRate >= 0) {
                    // Marking the state visible here keeps the start event from being sent again
                    // on later passes.
                    state.isVisible = true;
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ts", state.startTime);
                    this.putCommonParams(params);
                    params.putAll(state.params);
                    ActionLogger logger = this.logger;
                    switch (state.viewType) {
                        case "list":
                            synchronized (logger) {
                                params.put("action_id", "view_content_list_start");
                                params.put("connection_type", logger.getConnectionType());
                                logger.pendingEvents.add(params);
                                logger.flushIfDue();
                                logger.logDebug("view_content_list_start", params);
                            }
                            break;
                        case "detail":
                            synchronized (logger) {
                                params.put("action_id", "view_content_detail_start");
                                params.put("connection_type", logger.getConnectionType());
                                logger.pendingEvents.add(params);
                                logger.flushIfDue();
                                logger.logDebug("view_content_detail_start", params);
                            }
                            break;
                        case "digest":
                            synchronized (logger) {
                                params.put("action_id", "view_content_digest_start");
                                params.put("connection_type", logger.getConnectionType());
                                logger.pendingEvents.add(params);
                                logger.flushIfDue();
                                logger.logDebug("view_content_digest_start", params);
                            }
                            break;
                        default:
                            synchronized (logger) {
                                params.put("connection_type", logger.getConnectionType());
                                logger.pendingEvents.add(params);
                                logger.flushIfDue();
                                logger.logDebug("", params);
                                LogUtil.logDebug("画面（リスト/ダイジェスト/詳細）が指定されていません。アクションが判別できませんでした。");
                            }
                            break;
                    }
                }
            } else if (state.isVisible) {
                if (state.viewableStartTime == 0) {
                    state.updateViewableTime(now);
                } else if (200 < now - state.viewableStartTime) {
                    this.reportViewEnd(state);
                    itr.remove();
                }
            }
        }
    }

    /**
     * 可視状態のviewをすべて終了扱いにし、ログを送信するメソッド
     */
    public synchronized void endVisibleViews() {
        // Every visible state is closed at the same timestamp and reported at once, without the
        // 200 ms wait; states never marked visible stay in the map.
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, ViewState>> itr = this.viewStates.entrySet().iterator();
        while (itr.hasNext()) {
            ViewState state = itr.next().getValue();
            if (state.isVisible) {
                state.updateViewableTime(now);
                this.reportViewEnd(state);
                itr.remove();
            }
        }
    }

    /**
     * 共通パラメータ設定用メソッド
     */
    public final void putCommonParams(Map<String, Object> params) {
        // アプリケーションセッション
        params.put("application_session", this.applicationSession);
        // ビューセッション
        params.put("view_session", this.viewSession);
        // 共通項目の設定
        params.put("service", this.service);
        params.put("opttype", this.optType);
        // pslid is written with whatever pslId holds, which the constructor sets to null.
        params.put("pslid", this.pslId);
        params.put("apptype", this.appType);
        params.put("aid", this.aid);
        params.put("appv", this.appVersion);
    }

}
