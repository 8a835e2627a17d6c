/*
 * Produces the trending-word list either from a fresh API response or from copies saved in the
 * default shared preferences. process() reads the stored generated and access times. loadWords()
 * then compares the last access time with now by hour slot. In the same slot it rebuilds items
 * from the buzzword_title/buzzword_url keys; otherwise it fetches through the BuzzWordSource,
 * parses up to 15 entries, rewrites those keys and stores new times. Any exception from either
 * path is logged and turns the result into null.
 */
package jp.co.weltalin.android.saloon.processor.buzz.word

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.quabevik.common.util.TimberLog
import jp.co.weltalin.android.saloon.util.BuzzWordItem
import logging.ErrorLogger
import org.json.JSONException
import org.json.JSONObject
import search.BuzzWordResult
import java.io.IOException
import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The two loader lambdas read the same preference keys that the fetch path of loadWords writes,
 * and yield 0 when a key was never stored.
 */
internal class BuzzWordProcessor(
    private val context: Context,
    userAgent: String?,
    private val jsonGeneratedTimeLoader: () -> Long = {
        PreferenceManager.getDefaultSharedPreferences(context).getLong(
            "buzzword_json_generated_time",
            0
        )
    },
    private val apiAccessTimeLoader: () -> Long = {
        PreferenceManager.getDefaultSharedPreferences(
            context
        ).getLong("buzzword_api_access_time", 0)
    },
    private val repository: BuzzWordSource = HttpBuzzWordSource(userAgent)
) {
    fun process(currentTime: Long = System.currentTimeMillis()): BuzzWordResult? {
        // This is read before loadWords runs, so after a fetch the returned timestamp is still the
        // value stored before this call; the new one is seen only on the next call.
        val jsonGeneratedTime = jsonGeneratedTimeLoader.invoke()
        val apiAccessTime = apiAccessTimeLoader.invoke()

        return try {
            BuzzWordResult(
                buzzWords = loadWords(apiAccessTime, currentTime),
                timestamp = jsonGeneratedTime
            )
        } catch (e: Exception) {
            // Network, JSON and date-parse failures all end here, so callers get null instead of
            // an exception.
            ErrorLogger.log(e)
            null
        }
    }

    // Hour slot, shifted back by 50 minutes
    private fun Long.toHours() = ((this / 1000 / 60) - 50) / 60

    @Throws(IOException::class, JSONException::class)
    private fun loadWords(ifModifiedSince: Long, now: Long): ArrayList<BuzzWordItem> {
        // With times counted in minutes since the epoch, 649 gives (649-50)/60 = 9 and 650 gives
        // 600/60 = 10, so slots change at 50 minutes past each hour. An access time of 0 gives
        // -50/60 = 0 by truncation.
        if (ifModifiedSince.toHours() == now.toHours()) {
            // Same slot as the last API access: rebuild the list from the stored preferences
            val buzzWordList = ArrayList<BuzzWordItem>()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val all = sharedPreferences.all
            all?.let {
                // The bound is the count of every entry in the preferences file, not of stored
                // items; an index without both a non-empty title and url is skipped.
                for (i in 0 until all.size) {
                    val buzzWordItem = BuzzWordItem()
                    val title = sharedPreferences.getString("buzzword_title$i", null)
                    if (TextUtils.isEmpty(title)) {
                        continue
                    } else {
                        buzzWordItem.title = title
                    }
                    val url = sharedPreferences.getString("buzzword_url$i", null)
                    if (TextUtils.isEmpty(url)) {
                        continue
                    } else {
                        buzzWordItem.url = url
                    }
                    buzzWordItem.rewriteFr()

                    buzzWordList.add(buzzWordItem)
                }
            }

            return buzzWordList
        } else {
            // A null body becomes a JSONException, which process() catches and logs.
            val response = repository.fetch() ?: throw JSONException("JSON body is empty")
            val buzzWordList = ArrayList<BuzzWordItem>()
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()

            val body = response.toString(Charset.defaultCharset())
            val root = JSONObject(body)
            val pickUpBurstRanking = root.getJSONObject("PickUpBurstRanking")
            val jsonArray = pickUpBurstRanking.getJSONArray("Result")
            jsonArray?.let {
                // Capped at 15, the same number the request asks for through max_results and the
                // number of slots cleared below.
                val length = Math.min(jsonArray.length(), 15)

                // All 15 slots are removed first, so items from an earlier response do not survive
                // when the new one is shorter or has gaps.
                for (i in 0 until 15) {
                    editor.remove("buzzword_title$i")
                    editor.remove("buzzword_url$i")
                }

                for (i in 0 until length) {
                    val buzzWordItem = BuzzWordItem()
                    // Each item keeps its JSON position as its preference index, so a skipped
                    // entry leaves a gap that the cached path steps over.
                    val child = jsonArray.getJSONObject(i) ?: continue

                    val title = if (child.has("Title")) child.getString("Title") else null
                    if (TextUtils.isEmpty(title)) {
                        continue
                    } else {
                        buzzWordItem.title = title
                        // The title is stored before the URL is checked, so an entry without a URL
                        // leaves a title key with no matching url key, and the cached path then
                        // skips that index.
                        editor.putString("buzzword_title$i", title)
                    }
                    val searchLinkUrl = if (child.has("SearchLinkUrl"))
                        child.getJSONObject("SearchLinkUrl") else null
                    val webSearchLinkUrl =
                        if (searchLinkUrl != null && searchLinkUrl.has("WebSearchLinkUrl"))
                            searchLinkUrl.getString("WebSearchLinkUrl") else null
                    if (TextUtils.isEmpty(webSearchLinkUrl)) {
                        continue
                    }

                    // The stored url already carries this fr parameter, and the cached path calls
                    // rewriteFr() on it again after loading.
                    val url = "$webSearchLinkUrl&fr=saloon_krank"
                    buzzWordItem.url = url
                    buzzWordItem.rewriteFr()
                    editor.putString("buzzword_url$i", url)

                    buzzWordList.add(buzzWordItem)
                }

                // org.json's getString throws when LastUpdateTime is absent, which ends the call
                // before commit(), so no preference is written.
                val lastUpdateTime = pickUpBurstRanking.getString("LastUpdateTime")
                var epoch = if (lastUpdateTime != null) {
                    try {
                        // The US locale makes the English day and month names match whatever the
                        // device language; a parse failure falls back to the current time.
                        SimpleDateFormat(
                            "EEE, dd MMM yyyy HH:mm:ss z",
                            Locale.US
                        ).parse(lastUpdateTime).time
                    } catch (e: ParseException) {
                        TimberLog.d(BuzzWord::class.java.simpleName, e.message)
                        System.currentTimeMillis()
                    }
                } else {
                    System.currentTimeMillis()
                }
                editor.putLong("buzzword_json_generated_time", epoch)
                val currentTime = System.currentTimeMillis()
                // This access time is what the next process() compares by hour slot.
                editor.putLong("buzzword_api_access_time", currentTime)
                // commit() writes synchronously, so the new keys are in place before this call
                // returns.
                editor.commit()
            }

            return buzzWordList
        }
    }
}
