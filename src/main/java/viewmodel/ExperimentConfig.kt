/*
 * Holds the d_2 entries parsed from the "experiments" array of a JSON object.
 */
package viewmodel

import jp.co.weltalin.android.mfn.d_2
import org.json.JSONArray
import org.json.JSONObject

class ExperimentConfig(val experiments: List<d_2>) {

    companion object {

        @JvmStatic
        fun parse(jsonObject: JSONObject): ExperimentConfig {
            // Any exception gives an empty config and drops entries already parsed. Causes include
            // a missing "experiments" key, an element that is not an object, or a failure in
            // d_2.a.
            return try {
                val buckets: JSONArray = jsonObject.getJSONArray("experiments")
                val bucketList: MutableList<d_2> = mutableListOf()
                for (i in 0 until buckets.length()) {
                    val experiment: JSONObject = buckets.getJSONObject(i)
                    val experimentBucket: d_2 = d_2.a(experiment)
                    bucketList.add(experimentBucket)
                }
                return ExperimentConfig(bucketList)
            } catch (e: Exception) {
                ExperimentConfig(ArrayList())
            }
        }
    }
}
