/*
 * Holds cached experiment entries in a concurrent map keyed by cache key, and converts the whole
 * map to and from one JSON array string. Each array element is an object with experiment_id, which
 * holds the map key, and cache_experiment, which holds an object of epoch, user_id and mfn_bucket.
 * ExperimentCache reads its stored file through fromJsonString and writes it back through
 * toJsonString.
 */
package jp.co.weltalin.android.mfn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheExperiments extends ConcurrentHashMap<String, ExperimentEntry> {

    public static final String KEY_EXPERIMENT_ID =
            "experiment_id";
    public static final String KEY_CACHE_EXPERIMENT =
            "cache_experiment";

    @NonNull
    public static CacheExperiments fromJsonString(@NonNull String json) {
        CacheExperiments experiments = new CacheExperiments();
        // A parse failure ends the loop but keeps the entries already put, so malformed input
        // yields a partial or empty map rather than an exception.
        try {
            JSONArray array = new JSONArray(json);
            int fieldsLength = array.length();
            for (int i = 0; i < fieldsLength; i++) {
                JSONObject obj = array.getJSONObject(i);
                String experimentId = obj.optString(KEY_EXPERIMENT_ID);
                JSONObject experiment = obj.optJSONObject(KEY_CACHE_EXPERIMENT);
                // optString returns an empty string for a missing key, so the empty check also
                // skips elements without an id; elements without a cache_experiment object are
                // skipped too.
                if (experimentId != null && !"".equals(experimentId) && experiment != null) {
                    ExperimentEntry entry = ExperimentEntry.fromJson(experiment);
                    experiments.put(experimentId, entry);
                }
            }
        } catch (Exception e) {
        }
        return experiments;
    }

    @Nullable
    public static String toJsonString(@NonNull CacheExperiments experiments) {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, ExperimentEntry> entry : experiments.entrySet()) {
                String experimentId = entry.getKey();

                ExperimentEntry cacheEntry = entry.getValue();
                JSONObject cacheEntryObj = null;
                try {
                    cacheEntryObj = new JSONObject();
                    cacheEntryObj.put("epoch", cacheEntry.epoch);
                    // JSONObject.put with a null value removes the key, so a null userId leaves
                    // user_id out, and ExperimentEntry.fromJson later reads such an entry back
                    // with a null bucket.
                    cacheEntryObj.put("user_id", cacheEntry.userId);
                    cacheEntryObj.put("mfn_bucket",
                            ExperimentBucket.toJson(cacheEntry.bucket));
                } catch (Exception e) {
                    cacheEntryObj = null;
                }

                // An entry whose inner object failed to build is dropped, and the other entries
                // are still written.
                if (experimentId != null && !"".equals(experimentId)
                        && cacheEntryObj != null) {
                    JSONObject entryObj = new JSONObject();
                    entryObj.put(KEY_EXPERIMENT_ID, experimentId);
                    entryObj.put(KEY_CACHE_EXPERIMENT, cacheEntryObj);
                    array.put(entryObj);
                }
            }
            return array.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
