/*
 * Prepares buffered logs for sending, under a limit of 256000 bytes in UTF-8. buildPayload wraps
 * one data JSON in an envelope with three required strings and a timestamp, and rejects results
 * over the limit. splitIntoBatches groups stored log texts into LogBatch objects whose combined
 * text stays within the same limit. Both methods report failure by returning null.
 */
package jp.co.weltalin.android.yas.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.c0_2;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadUtil {
    private static final String JSON_KEY_TOKEN = "tk";
    private static final String JSON_KEY_PAGE_NAME = "p";
    private static final String JSON_KEY_PAGE_TYPE = "d";
    private static final String JSON_KEY_DATA = "data";

    /** 最大データサイズ(byte)。 */
    private static final int MAX_DATA_SIZE = 256000;

    /**
     * 送信データ用のJSONを生成し、JSONの文字列を取得する。
     *
     * <p>
     * measureMode、advertisingId、adUidのいずれかがnullの場合、
     * またはJSONのサイズが最大データサイズを超える場合はnullを返す。
     * </p>
     *
     * @param dataJson dataに設定するJSON文字列。
     * @param timestamp dataに追加するタイムスタンプ。
     * @return 送信データ用JSONの文字列。
     */
    public static String buildPayload(String measureMode, String advertisingId, String adUid, String dataJson, Map<String, String> extraData, long timestamp) {
        // Returns null if any of the three strings is null. Otherwise the first goes under "tk",
        // the second under "p" and the third under "d".
        if (measureMode == null || advertisingId == null || adUid == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_TOKEN, measureMode);
            jsonObject.put(JSON_KEY_PAGE_NAME, advertisingId);
            jsonObject.put(JSON_KEY_PAGE_TYPE, adUid);
            JSONObject dataJsonObject;
            try {
                // A null or malformed dataJson becomes an empty object and gets no cex_cqt, so the
                // timestamp appears only when parsing succeeds.
                dataJsonObject = new JSONObject(dataJson);
                dataJsonObject.put("cex_cqt", timestamp);
            } catch (JSONException | NullPointerException e) {
                // 不正な文字列だったので空のJSONを生成する。
                dataJsonObject = new JSONObject();
            }
            // dataをセット
            jsonObject.put(JSON_KEY_DATA, dataJsonObject);
        } catch (JSONException e) {
            c0_2.logError("送信データがJSONフォーマットではありません。このデータは送信されません。");
            c0_2.logError("データ: " + dataJson);
            c0_2.logStackTrace(e);
            ErrorLogger errorLogger = ErrorLogger.getInstance();
            // Along with the local log, the failure is queued on ErrorLogger's executor with zero
            // delay.
            errorLogger.executor.schedule(new ErrorLogSender(errorLogger, "JSON変換エラー",
                    "送信データがJSONフォーマットではありません。このデータは送信されません。", e), 0L);
            return null;
        }
        try {
            // The limit applies to the whole envelope in UTF-8 bytes: 256000 passes and 256001
            // returns null. A Japanese character counts as three bytes.
            if (jsonObject.toString().getBytes("UTF-8").length > MAX_DATA_SIZE) {
                c0_2.logError("送信データのサイズが大きすぎます。ログの最大サイズは" + MAX_DATA_SIZE + "バイトです。");
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            c0_2.logStackTrace(e);
            return null;
        }
        return jsonObject.toString();
    }

    public static List<LogBatch> splitIntoBatches(Map<Long, String> logs) {
        List<LogBatch> batches = new ArrayList<>();
        StringBuilder logBuilder = new StringBuilder();
        List<Long> logIds = new ArrayList<>();
        List<String> logJsonList = new ArrayList<>();

        try {
            // Batches keep the map's iteration order.
            for (Map.Entry<Long, String> entry : logs.entrySet()) {
                // nullはスキップする
                if (entry.getKey() == null || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                // サイズ制限の超過チェック
                // 追加したログで最大データサイズを超えた場合は、それまでのログをまとまりとして確定し、
                // このログから次のまとまりを始める。
                logBuilder.append(entry.getValue());
                // Only the concatenated texts are measured, with no separators. Example with
                // values of 200000, 100000 and 50000 bytes: the first fits. Adding the second
                // makes 300000, so a batch holding the first is closed and the builder restarts at
                // 100000. The third brings it to 150000, and the final check emits a batch of the
                // second and third. A single value over the limit ends up alone in its own batch.
                if (logBuilder.toString().getBytes("UTF-8").length > MAX_DATA_SIZE) {
                    if (!logIds.isEmpty()) {
                        batches.add(new LogBatch(logIds, logJsonList));
                    }
                    logIds.clear();
                    logJsonList.clear();
                    logBuilder = new StringBuilder(entry.getValue());
                }
                logIds.add(entry.getKey());
                logJsonList.add(entry.getValue());
            }
            // 残りのログをまとまりとしてリストに追加
            if (logIds.size() > 0 && logJsonList.size() > 0) {
                batches.add(new LogBatch(logIds, logJsonList));
            }
        } catch (UnsupportedEncodingException e) {
            c0_2.logStackTrace(e);
            // An encoding failure discards all batches and returns null instead of a partial list.
            batches = null;
        }
        return batches;
    }
}
