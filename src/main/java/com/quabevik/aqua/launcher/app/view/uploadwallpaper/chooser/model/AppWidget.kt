package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonTypeInfo

import java.io.Serializable
import java.nio.charset.StandardCharsets

/**
 * Jackson records the full class name under "classType", so renaming or moving this class breaks
 * stored JSON.
 */
@Keep
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "classType")
data class AppWidget(
    val id: Long = INVALID_ID,
    val thumbnailUrl: String = "",
    val url: String = ""
): Serializable {
    fun extraData(): ByteArray = this.url.toByteArray(StandardCharsets.UTF_8)

    companion object {
        private const val INVALID_ID = -1L
        private const val SPECIAL_ID_LOCAL = -2L
    }
}
