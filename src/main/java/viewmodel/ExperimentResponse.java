package viewmodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.mfn.ExperimentBucket;

/**
 * The experiment server's answer (ExperimentFetcher): the buckets of the requested experiments,
 * one per entry of its "experiments" array.
 */
public final class ExperimentResponse {
    public final List<ExperimentBucket> experiments;

    public ExperimentResponse(List<ExperimentBucket> experiments) {
        this.experiments = experiments;
    }

    /** A response without the array has no buckets; an entry that is not an object throws. */
    public static ExperimentResponse parse(JSONObject json) throws JSONException {
        List<ExperimentBucket> buckets = new ArrayList<ExperimentBucket>();
        JSONArray array = json.optJSONArray("experiments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                buckets.add(ExperimentBucket.fromJson(array.getJSONObject(i)));
            }
        }
        return new ExperimentResponse(buckets);
    }
}
