/*
 * Caches a remotely fetched JSON configuration in launcher preferences and parses it when asked.
 * fetchIfStale, also reached through refreshIfNeed, downloads the raw body at most once per hour
 * and stores it with the fetch time. last and loadFromPrefs parse the stored text with one shared
 * ObjectMapper and return null when nothing usable is stored. The parsed object answers per-theme
 * questions from its two nullable id sets.
 */
package jp.co.weltalin.android.kisekae.configuration.model

import android.content.Context

import androidx.annotation.Keep

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper

import logging.ErrorLogger

import java.io.IOException
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients

import kotlin.math.abs

import remoteconfig.RemoteConfigFetcher

import okhttp3.Request

@Keep
data class RemoteConfiguration(
    @JsonProperty("permission")
    val permission: Permission,
    @JsonProperty("switch_wallpaper_deny_themes")
    val switchWallpaperDenyThemeIds: Set<Int>?,
    @JsonProperty("only_replacing_all_themes")
    val onlyReplacingAllThemeIds: Set<Long>?,
) {
    /**
     * themeIdString must be decimal integer text, or toInt throws; "12" against the set {12} gives
     * true, and a null set denies no theme.
     */
    fun denySwitchOnlyWallpaper(themeIdString: String): Boolean = switchWallpaperDenyThemeIds?.contains(themeIdString.toInt()) ?: false

    /**
     * A null set makes every id return false.
     */
    fun isOnlyReplacingAllTheme(themeId: Long): Boolean = onlyReplacingAllThemeIds?.contains(themeId) ?: false

    fun toJson(): String {
        return objectMapper.writeValueAsString(this)
    }

    companion object {
        /**
         * 3,600,000 ms, the minimum gap between two fetches.
         */
        private val UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1)
        private val objectMapper: ObjectMapper = ObjectMapper().also {
            // Unknown JSON keys are skipped, so extra server fields don't break parsing.
            it.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }

        @JvmStatic
        fun last(context: Context): RemoteConfiguration? {
            return loadFromPrefs(context)
        }

        @JvmStatic
        fun refreshIfNeed(context: Context, currentTime: Long) {
            fetchIfStale(context, currentTime)
        }

        fun loadFromPrefs(context: Context): RemoteConfiguration? {
            val remoteConfig = LauncherPrefsKeys.lastRemoteConfigurationContent.getValue(context)
            // Blank or missing content returns null without logging; parse failures are logged and
            // also return null.
            return if (remoteConfig.isNullOrBlank()) {
                null
            } else try {
                objectMapper.readValue(remoteConfig, RemoteConfiguration::class.java)
            } catch (e: JsonMappingException) {
                ErrorLogger.log(e)
                null
            } catch (e: JsonParseException) {
                ErrorLogger.log(e)
                null
            } catch (e: IOException) {
                ErrorLogger.log(e)
                null
            }
        }

        fun fetchIfStale(context: Context, currentTime: Long) {
            // abs also skips a stored time up to an hour ahead of currentTime. At exactly
            // 3,600,000 ms apart, a fetch runs.
            if (abs(currentTime - LauncherPrefsKeys.lastRemoteConfigurationUpdated.getValue(context)) < UPDATE_INTERVAL) {
                return
            }

            val client = RemoteConfigFetcher(OkHttpClients.instance).client
            val request = Request.Builder()
                .url(RemoteConfigFetcher.URL)
                .build()
            // execute() blocks, so callers must stay off the main thread. The body is stored
            // unparsed, and the timestamp moves only when a successful response body arrives.
            client.newCall(request).execute().use { response -> response.body?.string()?.takeIf { response.isSuccessful } }?.let {
                // A malformed body still resets the timer, so loadFromPrefs returns null until a
                // later fetch replaces it.
                LauncherPrefsKeys.lastRemoteConfigurationContent.setValue(context, it)
                LauncherPrefsKeys.lastRemoteConfigurationUpdated.setValue(context, currentTime)
            }
        }
    }
}
