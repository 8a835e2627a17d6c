/*
 * Starts a background download of an icon style given by a URI, unless the URI is null or empty or
 * the style, looked up by the name taken from that URI, is already cached. The download runs in a
 * new IO-dispatcher coroutine, so the call returns at once and download failures are only logged.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.upload

import android.content.Context
import android.text.TextUtils
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDownloader
import app.fenrevio.icons.IconUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.ErrorLogger

class IconStyleDownloaderService {
    fun download(context: Context, iconStyleUri: String?) {
        // The extra null check lets the compiler treat the URI as non-null below.
        if (TextUtils.isEmpty(iconStyleUri) || iconStyleUri == null) return
        try {
            run {
                // Nothing to download when the icon style is already available.
                val style = IconStyleCache.getIconStyle(IconUtils.getIconStyleName(iconStyleUri))
                // run is inline, so this return exits download itself.
                if (style != null) return
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val downloader = IconStyleDownloader()
                    downloader.fetchStyle(context, iconStyleUri)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        } catch (throwable: Throwable) {
            ErrorLogger.logError(throwable)
        }
    }
}
