/*
 * Jackson-serializable widget record that pairs an id with a thumbnail address and a widget url.
 * It exposes the url as UTF-8 bytes and loads the thumbnail synchronously through Glide.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import android.graphics.Bitmap
import androidx.annotation.Keep

import com.bumptech.glide.Glide
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.quabevik.aqua.launcher.app.LauncherApplication

import java.io.Serializable
import java.nio.charset.StandardCharsets

@Keep
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "classType")
data class AppWidget(
    val id: Long = INVALID_ID,
    val thumbnailUrl: String = "",
    val url: String = ""
): Serializable {
    fun extraData(): ByteArray = this.url.toByteArray(StandardCharsets.UTF_8)

    /** The thumbnail the previews show, loaded (blocking) as the icon of the theme's widget item. */
    fun myIcon(): Bitmap {
        val manager = Glide.with(LauncherApplication.getInstance())
        // submit() returns a future, and get() blocks the calling thread until the load finishes;
        // a failed load throws from get().
        val target = manager.asBitmap().load(thumbnailUrl).submit()
        try {
            val bitmap = target.get()
            // The bitmap is copied so the result stays valid after clear releases Glide's bitmap;
            // a null config falls back to ARGB_8888.
            return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        } finally {
            manager.clear(target)
        }
    }

    companion object {
        private const val INVALID_ID = -1L
        private const val SPECIAL_ID_LOCAL = -2L
    }
}
