/*
 * Runs once per report. It reads the shared LatencyTracker state and builds a JSON payload from
 * its request metadata and four timing values. It then sends that payload, with a JSON content
 * type, to the address held in the timing label. It stops silently when timing is null, logging is
 * disabled or the label is empty. It stops with a log line when the JSON cannot be built or no
 * response comes back, and a received response only has its status code logged.
 */
package app.latency;

import app.effect.FileUtils2;
import app.http.HttpResponse;
import app.metrics.LatencyTarget;
import net.selvanex.WireLogger;
import app.request.RequestInfo;
import app.text.TextBuilders;
import app.util.LauncherUtils;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.o_2;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatencyReportTask implements Runnable {
    public final LatencyTracker tracker;

    public LatencyReportTask(LatencyTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        LatencyTarget timing = this.tracker.timing;
        if (timing == null) {
            return;
        }

        String urlString = timing.label;
        Context context = timing.context;
        if (!timing.isEnabled()) {
            return; // ログを記録する設定になっていない
        }

        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        LatencyTarget timingCopy = this.tracker.timing;
        o_2 adUnitCopy = this.tracker.adUnit;
        RequestInfo requestInfoCopy = this.tracker.requestInfo;
        WireLogger designCopy = this.tracker.designInfo;

        String jsonString = null;

        try {
            // Append Data
            Objects.requireNonNull(timingCopy);

            // Indexes 0 to 3 hold the per-stage elapsed milliseconds written by
            // LatencyTracker.recordEnd, so the array must have at least four entries. A stage that
            // was never ended stays 0 and is sent as 0.
            long[] timings = timingCopy.recvBytes; // ここから必要な値を取得
            JSONObject objData = new JSONObject();

            objData.put("request_id", requestInfoCopy.requestId != null ? requestInfoCopy.requestId : "");
            objData.put("os", requestInfoCopy.os != null ? requestInfoCopy.os : "");
            // Unlike the other string fields, a missing ad unit id is sent as the text "null"
            // rather than as an empty string.
            objData.put("adunit_id", (String) adUnitCopy.adUnitId != null ? (String) adUnitCopy.adUnitId : "null");
            objData.put("ad_type_group", (String) requestInfoCopy.adTypeGroup != null ? (String) requestInfoCopy.adTypeGroup : "");
            objData.put("design_code", designCopy.tag != null ? designCopy.tag : "");
            objData.put("is_video", requestInfoCopy.isVideo);
            objData.put("is_test", false);
            objData.put("pre_proc_time", timings[0]);
            objData.put("response_time", timings[1]);
            objData.put("post_proc_time", timings[2]);
            objData.put("latency", timings[3]);

            // 出力用データ
            JSONObject objRoot = new JSONObject();
            JSONObject objItem = new JSONObject();

            // The payload nests as {"r":[{"p":…,"d":…,"data":objData}],"tk":…}, with exactly one
            // item in the array per report.
            objItem.put("p", "ms_sp_client");
            objItem.put("d", "app_client");
            objItem.put("data", objData);

            JSONArray dataArray = new JSONArray();
            dataArray.put(objItem);
            objRoot.put("r", dataArray);
            objRoot.put("tk", "YOUR_LOG_TOKEN");

            jsonString = objRoot.toString();
        } catch (JSONException e) {
            FileUtils2.logInfo("Failed to Create JSON");
            FileUtils2.logInfo(e.toString());
        }

        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        // HTTP Request
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // A null response counts as a failed request, and nothing is retried.
        HttpResponse response2 = LauncherUtils.sendHttpRequest(context, 2, urlString, headers, jsonString, null);
        if (response2 == null) {
            FileUtils2.logError("Failed to HTTP Request");
            return;
        }

        // The status code is only logged, so success and error codes are handled the same way.
        final int resultCode = response2.statusCode;
        FileUtils2.logInfo(
                TextBuilders.startBuilder("HTTP status code is ")
                        .append(Integer.toString(resultCode))
                        .toString()
        );
    }
}
