/*
 * Contract for animated images that hand out frame bitmaps by index, with per-frame durations,
 * size, loop count and source path; decoding failures raise FrameDecodeException.
 */
package com.quabevik.aqua.launcher.app.animicon

import android.graphics.Bitmap

interface AnimatedImage : Cloneable {
    @Throws(AnimatedImage.FrameDecodeException::class)
    fun getFrame(index: Int): Bitmap?
    fun hasFrames(): Boolean
    fun getWidth(): Int
    fun getHeight(): Int
    fun getLoopCount(): Int
    fun getFrameDuration(index: Int): Int
    fun copy(): AnimatedImage
    fun getPath(): String

    open class FrameDecodeException(errorMsg: String) : Exception(errorMsg)
}
