/*
 * Pairs a cached bucket with the second it was saved and the user id it was saved for; fromJson
 * reads one from the cache file and, on any failure, returns an entry with epoch 0 and a null
 * bucket, which ExperimentCache.isExpired treats as expired.
 */
package jp.co.weltalin.android.mfn;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ExperimentEntry {

    public final long epoch;
    public final String userId;
    public final ExperimentBucket bucket;
    public ExperimentEntry(long timestamp, String userId, ExperimentBucket bucket) {
        this.epoch = timestamp;
        this.userId = userId;
        this.bucket = bucket;
    }

    @NonNull
    public static ExperimentEntry fromJson(@NonNull JSONObject json) {
        try {
            long epoch = json.getLong("epoch");
            String userId = json.getString("user_id");
            ExperimentBucket bucket = ExperimentBucket.fromJson(json.getJSONObject("mfn_bucket"));
            return new ExperimentEntry(epoch, userId, bucket);
        } catch (Exception e) {
            json.toString();
            return new ExperimentEntry(0, "", null);
        }
    }
}
