/*
 * Fetches one page of hot homepack ids with OkHttp's synchronous execute, which blocks the calling
 * thread, then parses the JSON body into a FenrevioPage.
 */
package com.quabevik.aqua.launcher.app.brinelor

import jp.co.weltalin.android.kisekae.data.api.findKisekaeApiHost
import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

object HotFenrevioFetcher {
    val HOT_URL = "https://${findKisekaeApiHost("production")}/homepacks/hot/all?page=%s&size=%s"

    @Throws(JSONException::class)
    fun fetchHotHomepacks(page: Int): FenrevioPage {
        val client = OkHttpClients.instance
        val request = Request.Builder()
            .url(String.format(HOT_URL, page.toString(), 12))
            .build()
        val response = client.newCall(request).execute()
        // A missing body yields the default page, with no ids and isLast true.
        val body = response.body?.string() ?: return FenrevioPage()
        val json = JSONObject(body)
        val contents = json.getJSONArray("content")
        val numberOfElements = json.getInt("numberOfElements")
        val fenrevioIds: MutableList<Long> = ArrayList()
        // Reads numberOfElements items from "content"; each "fenrevioId" is parsed from a string,
        // so a non-numeric id throws NumberFormatException.
        for (i in 0 until numberOfElements) {
            // If content holds fewer items than numberOfElements, getJSONObject throws
            // JSONException.
            fenrevioIds.add(contents.getJSONObject(i).getString("fenrevioId").toLong())
        }
        // Only ids are filled in, and fenrevioEntries stays empty.
        return FenrevioPage(fenrevioIds = fenrevioIds,
            number = json.getInt("number"),
            numberOfElements = numberOfElements,
            isLast = json.getBoolean("last"))
    }
}
