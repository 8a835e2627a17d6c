/*
 * Walks a view tree to find views tagged as logging targets, measures their on-screen area on the
 * main thread, and merges the results into ViewState entries keyed by their parameters. For each
 * target, it posts VisibleRectRunnable (which calls measureRects) and blocks on a latch, so
 * collectViewStates is meant to be called off the main thread. Views whose parameters produce the
 * same key share one state. isCoveredByExcludedView reports whether any visible excluded view
 * overlaps a region, and debugLog collects one line per visible target when debug UI is on.
 */
package analytics.yas;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text.TextBuilders;

/**
 * 対象のviewを探し、可視領域などの状態を更新して{@link ViewState}に保持するクラス
 */
public class ViewFinder {
    public static final String lineSeparator = System.getProperty("line.separator");
    /**
     * デバッグ用の出力文字列
     * 可視なviewが存在しない場合「可視要素なし」となる。
     */
    public String debugLog = "可視要素なし";
    /**
     * Captures the simple class name after the last dot, e.g. "class android.widget.TextView"
     * yields "TextView".
     */
    public Pattern classNamePattern = Pattern.compile("\\.(\\w*$)");
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * viewの矩形領域と可視領域を取得する<br>
     * タグに設定された上部・下部のオフセットを矩形領域に反映する
     *
     * @param finder ViewFinderオブジェクト
     * @param v View
     * @param viewBounds viewの矩形領域
     * @param visibleRect 可視領域
     */
    public static void measureRects(ViewFinder finder, View v, Rect viewBounds, Rect visibleRect) {
        // getGlobalVisibleRect returns false when no part is visible; the rect is then cleared so
        // the later intersect also fails.
        if (!v.getGlobalVisibleRect(visibleRect)) {
            visibleRect.setEmpty();
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        Object tag;
        // 上部のオフセット
        int topOffset = 0;
        // Offset tags may be an Integer or a numeric String; an unparsable string leaves the
        // offset at 0, and any other type is ignored.
        if ((tag = v.getTag(R.id.useractionlogger_offset_top)) != null) {
            if (tag instanceof Integer) {
                topOffset = (Integer) tag;
            } else if (tag instanceof String) {
                try {
                    topOffset = Integer.parseInt((String) tag);
                } catch (NumberFormatException e) {
                    LogUtil.logException(e);
                }
            }
        }
        // 下部のオフセット
        int bottomOffset = 0;
        if ((tag = v.getTag(R.id.useractionlogger_offset_bottom)) != null) {
            if (tag instanceof Integer) {
                bottomOffset = (Integer) tag;
            } else if (tag instanceof String) {
                try {
                    bottomOffset = Integer.parseInt((String) tag);
                } catch (NumberFormatException e) {
                    LogUtil.logException(e);
                }
            }
        }
        // Example: location (0, 100), size 200x300, top offset 20 and bottom offset 10 give bounds
        // (0, 120, 200, 389); the bottom edge sits one pixel inside the height, and the offsets
        // shrink the rect from the top and bottom.
        viewBounds.set(location[0], location[1] + topOffset,
                v.getWidth() + location[0], v.getHeight() + location[1] - 1 - bottomOffset);
        // intersect replaces visibleRect with the overlap, so the offsets also trim the visible
        // area; if there is no overlap, it is cleared.
        if (!visibleRect.intersect(viewBounds)) {
            visibleRect.setEmpty();
        }
    }

    /**
     * viewとその子孫を走査し、ログ送信対象のviewの状態を更新する
     *
     * @param view View
     * @param states 更新を行うviewの状態を保持するmap
     * @param screenRect 表示領域
     *
     */
    public void collectViewStates(View view, Map<String, ViewState> states, Rect screenRect) {
        if (view == null) {
            return;
        } else if (screenRect == null) {
            return;
        }
        // ログ送信対象であるかを判断する
        Object tag;
        // A view is a target only when its tag is Boolean true; the readiness tag counts as ready
        // when absent, but any non-Boolean value counts as not ready.
        boolean isLoggingTarget = (tag = view.getTag(R.id.useractionlogger_isloggingtarget)) != null && tag instanceof Boolean && (Boolean) tag;
        // ログ送信の準備ができているかを判断する（未設定の場合は準備済みとみなす）
        boolean isReadyForLogging = (tag = view.getTag(R.id.useractionlogger_isreadyforlogging)) == null || (tag instanceof Boolean && (Boolean) tag);
        if (isLoggingTarget && isReadyForLogging) {
            Rect viewRect = new Rect(); // viewの矩形領域を保持するインスタンス
            Rect visibleRect = new Rect(); // viewが持つ可視領域を保持するためのインスタンス
            // viewの表示情報をメインスレッドで取得し、完了を待つ
            CountDownLatch latch = new CountDownLatch(1);
            // This thread blocks until the main looper has run the measurement, so calling from
            // the main thread would never return.
            mainHandler.post(new VisibleRectRunnable(this, view, viewRect, visibleRect, latch));
            try {
                // When interrupted, the interrupt status is kept and the traversal of this view
                // stops without updating any state.
                latch.await();
            } catch (InterruptedException e) {
                LogUtil.logException(e);
                Thread.currentThread().interrupt();
                return;
            }
            // 表示領域内に可視領域が含まれているかどうか
            if (visibleRect.intersect(screenRect)) {
                Map<String, Object> params = new HashMap<>();
                // 各種パラメータを取得
                if ((tag = view.getTag(R.id.useractionlogger_params)) instanceof Map) {
                    params.putAll(((Map<String, Object>) tag));
                    // ロギング可能キーに含まれないキーを除去する
                    Iterator<String> itr = params.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        if (!LogUtil.allowedKeys.contains(key)) {
                            LogUtil.logDebug("キー " + key + " はロギング可能キーに含まれないため、ロギング出来ません。");
                            itr.remove();
                        }
                    }
                }
                // コンテンツID
                if ((tag = view.getTag(R.id.useractionlogger_content_id)) != null && tag instanceof String) {
                    params.put("content_id", tag);
                }
                // id_type
                if ((tag = view.getTag(R.id.useractionlogger_id_type)) != null && tag instanceof String) {
                    params.put("id_type", tag);
                }
                // view_type
                if ((tag = view.getTag(R.id.useractionlogger_view_type)) != null && tag instanceof String) {
                    params.put("view_type", tag);
                }
                // mtestid
                if ((tag = view.getTag(R.id.useractionlogger_mtestid)) != null && tag instanceof String) {
                    params.put("mtestid", tag);
                }
                // ss_join_id
                if ((tag = view.getTag(R.id.useractionlogger_ss_join_id)) != null && tag instanceof String) {
                    params.put("ss_join_id", tag);
                }
                // ss_join_id_type
                if ((tag = view.getTag(R.id.useractionlogger_ss_join_id_type)) != null && tag instanceof String) {
                    params.put("ss_join_id_type", tag);
                }
                // element_id
                if ((tag = view.getTag(R.id.useractionlogger_element_id)) != null && tag instanceof String) {
                    params.put("element_id", tag);
                }

                // 固定順でkeyを連結する
                StringBuilder sb = new StringBuilder();
                if (params.containsKey("view_type")) sb.append(params.get("view_type"));
                sb.append("-");
                if (params.containsKey("content_id")) sb.append(params.get("content_id"));
                sb.append("-");
                if (params.containsKey("id_type")) sb.append(params.get("id_type"));
                sb.append("-");
                if (params.containsKey("mtestid")) sb.append(params.get("mtestid"));
                sb.append("-");
                if (params.containsKey("ss_join_id")) sb.append(params.get("ss_join_id"));
                sb.append("-");
                if (params.containsKey("ss_join_id_type")) sb.append(params.get("ss_join_id_type"));
                sb.append("-");
                if (params.containsKey("element_id")) sb.append(params.get("element_id"));
                // 各パラメータを連結したものをkeyとする
                String key = sb.toString();
                ViewState state;
                // A new key gets a fresh ViewState with its -1 sentinels for rates and offsets.
                if (!states.containsKey(key)) {
                    state = new ViewState();
                    states.put(key, state);
                } else {
                    state = states.get(key);
                }
                // タイプ
                if (params.containsKey("view_type")) {
                    // view_type is removed from params so it is stored only in viewType; an empty
                    // value keeps the earlier type.
                    String vt = (String) params.remove("view_type");
                    if (!TextUtils.isEmpty(vt)) {
                        state.viewType = vt;
                    }
                }
                // startTimeが信頼できるかどうかの情報
                if (hasUnreliableStartTime(view)) {
                    state.startTimeUnreliable = hasUnreliableStartTime(view);
                }
                // endTimeが信頼できるかどうかの情報
                if (hasUnreliableEndTime(view)) {
                    state.endTimeUnreliable = hasUnreliableEndTime(view);
                }
                // viewableTimeが信頼できるかどうかの情報
                if (hasUnreliableViewableTime(view)) {
                    state.viewableTimeUnreliable = hasUnreliableViewableTime(view);
                }
                // viewRateが信頼できるかどうかの情報
                if (hasUnreliableViewRate(view)) {
                    state.viewRateUnreliable = hasUnreliableViewRate(view);
                }
                // パラメータの更新
                state.params.putAll(params);
                // 可視領域の算出
                state.visibleRect = visibleRect;
                state.viewRect = viewRect;

                int visibleRate;
                // 可視率の算出
                if (state.visibleRect.intersect(state.viewRect)) {
                    float viewArea = (float) state.viewRect.width() * state.viewRect.height();
                    visibleRate = (int) ((float) state.visibleRect.width() * state.visibleRect.height() / viewArea * 100.0F);
                } else {
                    visibleRate = -1;
                }
                state.visibleRate = visibleRate;

                // 可視領域上辺とview上辺との距離の最小値
                if (state.minTopOffset < 0 || state.minTopOffset > state.visibleRect.top - state.viewRect.top) {
                    state.minTopOffset = state.visibleRect.top - state.viewRect.top;
                }

                // 可視領域下辺とview上辺との距離の最大値
                if (state.maxBottomOffset < 0 || state.maxBottomOffset < state.visibleRect.bottom - state.viewRect.top) {
                    state.maxBottomOffset = state.visibleRect.bottom - state.viewRect.top;
                }

                // これまでに表示された範囲の比率（最大100）
                state.viewRate = (int) ((state.maxBottomOffset - state.minTopOffset) / (float) state.viewRect.height() * 100.0F);
                if (state.viewRate > 100) {
                    state.viewRate = 100;
                }

                // Marks the state as seen in this pass for processViewStates, which clears the
                // flag again.
                state.isLogged = true;
                if (YasTracker.debugUi && state.visibleRate >= 0) {
                    // The first line of a pass gets no separator because ViewTracker empties
                    // debugLog before collecting.
                    if (!debugLog.equals("")) {
                        debugLog = debugLog + ViewFinder.lineSeparator;
                    }
                    String className = view.getClass().toString();
                    Matcher m = classNamePattern.matcher(className);
                    if (m.find()) {
                        className = m.group(1);
                    }
                    // Both printed values become "-" when viewRateUnreliable is set.
                    String unreliableMark = "-";
                    String rate = unreliableMark;
                    if (!state.viewRateUnreliable) {
                        rate = Integer.toString(state.visibleRate);
                    }
                    String viewRate = unreliableMark;
                    if (!state.viewRateUnreliable) {
                        viewRate = Integer.toString(state.viewRate);
                    }
                    StringBuilder builder = new StringBuilder();
                    TextBuilders.appendFour(builder, debugLog, "(", className, ") = ");
                    debugLog = builder.append(rate).append("% (").append(viewRate).append("%)").toString();
                }
            }
        }
        // Children are walked whether or not this view was a target, so nested targets are found
        // too.
        if (view instanceof ViewGroup) {
            ViewGroup group = ((ViewGroup) view);
            int size = group.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = group.getChildAt(i);
                this.collectViewStates(child, states, screenRect);
            }
        }
    }

    /**
     * 除外対象のview（R.id.useractionlogger_exclude が true）が、
     * 表示された状態で指定領域と重なっているかを判定する
     *
     * @param view View
     * @param rect 判定する領域
     * @return 重なっている場合true
     */
    public boolean isCoveredByExcludedView(View view, Rect rect) {
        if (view == null) {
            return false;
        } else if (rect == null) {
            return false;
        }
        Object tag;
        // Only views whose exclude tag is Boolean true count, and they must be VISIBLE with a
        // nonempty global visible rect that overlaps rect.
        boolean isExclude = (tag = view.getTag(R.id.useractionlogger_exclude)) != null && tag instanceof Boolean && (Boolean) tag;
        if (isExclude) {
            Rect r = new Rect();
            if (view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(r) && r.intersect(rect)) {
                return true;
            }
        }
        // Depth-first search returns at the first covering descendant; views that are not excluded
        // are still searched below.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int size = group.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = group.getChildAt(i);
                if (this.isCoveredByExcludedView(child, rect)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * viewのstartTimeが信頼できないかを取得
     *
     * @param v View
     * @return 信頼できない場合true、それ以外はfalse
     */
    public static boolean hasUnreliableStartTime(View v) {
        // A missing or non-Boolean tag counts as reliable; the three methods below follow the same
        // rule.
        Object tag = v.getTag(R.id.useractionlogger_unreliable_start_time);
        if (tag instanceof Boolean) {
            return (Boolean) tag;
        }
        return false;
    }

    /**
     * viewのendTimeが信頼できないかを取得
     *
     * @param v View
     * @return 信頼できない場合true、それ以外はfalse
     */
    public static boolean hasUnreliableEndTime(View v) {
        Object tag = v.getTag(R.id.useractionlogger_unreliable_end_time);
        if (tag instanceof Boolean) {
            return (Boolean) tag;
        }
        return false;
    }

    /**
     * viewのviewableTimeが信頼できないかを取得
     *
     * @param v View
     * @return 信頼できない場合true、それ以外はfalse
     */
    public static boolean hasUnreliableViewableTime(View v) {
        Object tag = v.getTag(R.id.useractionlogger_unreliable_viewable_time);
        if (tag instanceof Boolean) {
            return (Boolean) tag;
        }
        return false;
    }

    /**
     * viewのviewRateが信頼できないかを取得
     *
     * @param v View
     * @return 信頼できない場合true、それ以外はfalse
     */
    public static boolean hasUnreliableViewRate(View v) {
        Object tag = v.getTag(R.id.useractionlogger_unreliable_view_rate);
        if (tag instanceof Boolean) {
            return (Boolean) tag;
        }
        return false;
    }
}
