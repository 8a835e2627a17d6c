/*
 * Per-view record that ViewTracker keeps under a key built from the view's parameters. ViewFinder
 * fills in geometry, rates and params on each pass, and ViewTracker advances the timing fields and
 * reports start and end events from them.
 */
package analytics.yas;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * viewの状態を保持するクラス
 */
public class ViewState {
    /** 今回の走査で状態が更新されたかどうかを保持するフラグ */
    public boolean isLogged = false;
    /** viewが可視かどうかを保持するフラグ */
    public boolean isVisible = false;
    /** viewが半分以上可視かどうかを保持するフラグ */
    public boolean isHalfVisible = false;
    /** 可視領域を保持する */
    public Rect visibleRect;
    /** 画面上の座標を保持する */
    public Rect viewRect;
    /** 種別 */
    public String viewType = "";
    /** view見始め時間 */
    public long startTime = 0;
    /** view見終わり時間 */
    public long viewableStartTime = 0;
    /** 閲覧可能時間 */
    public int viewableTime = 0;
    /** 可視率 */
    public int visibleRate = -1;
    /** 可視領域上辺とview上辺との距離の最小値 */
    public int minTopOffset = -1;
    /** 可視領域下辺とview上辺との距離の最大値 */
    public int maxBottomOffset = -1;
    /** これまでに表示された範囲の比率 */
    public int viewRate = -1;
    /** viewが半分以上可視になった時間 */
    public long halfVisibleStartTime = 0;
    /** パラメータ */
    public Map<String, Object> params = new HashMap<>();
    /** 信頼できないstartTime */
    public boolean startTimeUnreliable = false;
    /** 信頼できないendTime */
    public boolean endTimeUnreliable = false;
    /** 信頼できないviewableTime */
    public boolean viewableTimeUnreliable = false;
    /** 信頼できないviewRate */
    public boolean viewRateUnreliable = false;

    /**
     * 閲覧可能時間を更新する
     *
     * @param timeStamp タイムスタンプ
     */
    public void updateViewableTime(long timeStamp) {
        // Only a state already counted as visible accumulates time; otherwise nothing changes.
        if (!isVisible) {
            return;
        }
        // An open half-visible interval is closed: e.g. halfVisibleStartTime 1000 and timeStamp
        // 1600 add 600 ms to viewableTime and reset the interval markers.
        if (halfVisibleStartTime != 0) {
            viewableTime += timeStamp - halfVisibleStartTime;
            halfVisibleStartTime = 0;
            isHalfVisible = false;
        }
        // A nonzero viewableStartTime is the moment ViewTracker reports as end_time, and it starts
        // the 200 ms wait before the end event is sent.
        viewableStartTime = timeStamp;
    }
}
