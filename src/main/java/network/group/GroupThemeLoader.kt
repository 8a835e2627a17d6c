/*
 * Fetches the default group from the group API with a synchronous OkHttp call and parses its
 * comma-separated content into ids, e.g. content "12,34" gives [12, 34].
 */
package network.group

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class GroupThemeLoader {

    private val client = OkHttpClients.instance

    @Throws(JSONException::class)
    fun getGroupIds(): Collection<Long> {
        val call = client.newCall(Request.Builder().url("https://" + (if ("production" == "staging") "staging.example" else LauncherApplication.getInstance2().getString(R.string.group_api_host)) + "/api/getGroupByName?name=default").build())
        // execute() blocks the calling thread; an absent or empty body yields an empty list.
        val resultStr = call.execute().body?.string()
        if (resultStr.isNullOrEmpty()) {
            return ArrayList()
        }
        // Missing keys throw JSONException; an empty or non-numeric entry throws
        // NumberFormatException.
        return JSONObject(resultStr).getJSONObject("group").getString("content").split(",").map { it.toLong() }
    }
}
