/*
 * Serializable record of a picked image and its crop, where isChecked and rect derive the
 * selection state and a RectF from the mutable fields.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import android.graphics.RectF

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonTypeInfo

import java.io.Serializable

@Keep
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "classType")
class ChosenImage(
    val id: Long = 0,
    val sourceUri: String = "",
    var croppedUri: String = "",
    var index: Int = NOT_SELECTED,
    var croppedRect: Array<Int> = arrayOf()
) : Serializable {

    val isChecked: Boolean
        get() = (index != NOT_SELECTED)

    /**
     * The copy shares the same croppedRect array object with the original.
     */
    fun clone() = ChosenImage(id, sourceUri, croppedUri, index, croppedRect)

    val rect: RectF?
        get() = if (croppedRect.isNotEmpty() && croppedRect.size >= 4) {
            RectF(
                croppedRect[0].toFloat(),
                croppedRect[1].toFloat(),
                croppedRect[2].toFloat(),
                croppedRect[3].toFloat()
            )
        } else {
            null
        }

    companion object {
        private const val NOT_SELECTED = -1
    }
}
