/*
 * Describes one experiment assignment: a bucket id, an experiment id, a status, optional start and
 * end times, a retry duration and string values. fromJson builds one from a server or cache JSON
 * object without throwing. It returns a placeholder with empty strings, zero times and an empty
 * map when the input is null or unreadable. toJson writes the same keys back, so a stored bucket
 * can be read again by fromJson.
 */
package jp.co.weltalin.android.mfn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ExperimentBucket {

    public final String bucketId;
    public final String experimentId;
    public final String status;
    public final Long startTime;
    /**
     * ExperimentCache.isExpired compares endTime, and epoch plus retryDuration, with the current
     * epoch second; endTime is null when the JSON has no end_time.
     */
    public final Long endTime;
    public final Long retryDuration;
    public final Map<String, String> values;


    /**
     * Instantiates a new Experiment bucket.
     *
     * @param bucketId      bucketId
     * @param experimentId  experimentId
     * @param status        status
     * @param startTime     startTime
     * @param endTime       endTime
     * @param retryDuration retryDuration
     * @param values        values
     */
    public ExperimentBucket(String bucketId,
                            String experimentId,
                            String status,
                            Long startTime,
                            Long endTime,
                            Long retryDuration,
                            Map<String, String> values) {
        this.bucketId = bucketId;
        this.experimentId = experimentId;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.retryDuration = retryDuration;
        this.values = values;
    }
    

    @NonNull
    public static ExperimentBucket fromJson(@Nullable JSONObject json) {

        // The placeholder built from this value has an empty bucketId, which ExperimentLoadTask
        // treats as an empty result.
        Long emptyValue = 0L;
        if (json == null) {
            return new ExperimentBucket(
                    "",
                    "",
                    "",
                    emptyValue,
                    emptyValue,
                    emptyValue,
                    new HashMap<String, String>());
        }

        try {
            // bucket_id, start_time, end_time and values are optional and stay null when absent.
            // experiment_id, status and retry_duration are required, and a missing one sends
            // control to the fallback.
            String bucketId = null;
            if (json.has("bucket_id")) {
                bucketId = json.getString("bucket_id");
            }
            String experimentId = json.getString("experiment_id");
            String status = json.getString("status");
            Long retryDuration = json.getLong("retry_duration");

            Long startTime = null;
            if (json.has("start_time")) {
                startTime = json.getLong("start_time");
            }

            Long endTime = null;
            if (json.has("end_time")) {
                endTime = json.getLong("end_time");
            }

            Map<String, String> values = null;
            if (json.has("values")) {
                // Values are copied key by key into a new map, so the bucket does not hold the
                // JSON object itself.
                values = new HashMap<String, String>();
                JSONObject object = json.getJSONObject("values");
                Iterator<String> it = object.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = object.getString(key);
                    values.put(key, value);
                }
            }

            return new ExperimentBucket(
                    bucketId, experimentId, status, startTime,
                    endTime, retryDuration, values);

        } catch (Exception e) {
            json.toString();
            return new ExperimentBucket(
                    "",
                    "",
                    "",
                    emptyValue,
                    emptyValue,
                    emptyValue,
                    new HashMap<String, String>());
        }
    }

    /**
     * Converts the bucket to JSON.
     *
     * @param bucket bucket
     * @return jSONObject
     */
    @Nullable
    public static JSONObject toJson(@NonNull ExperimentBucket bucket) {
        try {
            JSONObject json = new JSONObject();

            // put with a null value removes the key, so a null id or time is left out, and
            // fromJson's has checks read it back as null; a missing experiment_id instead makes
            // fromJson return the placeholder.
            json.put("bucket_id", bucket.bucketId);
            json.put("experiment_id", bucket.experimentId);
            json.put("status", bucket.status);
            json.put("start_time", bucket.startTime);
            json.put("end_time", bucket.endTime);
            json.put("retry_duration", bucket.retryDuration);

            JSONObject values = null;
            // values is written only when present, matching the optional read in fromJson.
            if (bucket.values != null) {
                values = new JSONObject();
                for (String key : bucket.values.keySet()) {
                    values.put(key, bucket.values.get(key));
                }
                json.put("values", values);
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
