/*
 * Rebuilds full frames of an animated PNG from per-frame image files, applying each frame's APNG
 * dispose and blend operations at a reduced sample size. The frames list of fcTL chunks, assigned
 * after construction, drives every step. getFrame clamps the index and picks a power-of-two sample
 * size from maxWidth and maxHeight. It then builds the canvas left by the previous frame out of
 * frameCache, draws the current frame file on top and caches the result. A frame's base comes only
 * from cached composites, so playback is expected to call getFrame in ascending order; a skipped
 * index finds no cached base and starts from transparency.
 */
package com.quabevik.aqua.launcher.app.animicon

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import ar.com.hjg.pngj.chunks.PngChunkFCTL
import app.animation.ImageFileUtils
import app.util.LauncherUtils
import java.io.File

class AnimatedPngImage(
    val baseFile: File,
    val baseBitmap: Bitmap,
    var maxWidth: Int,
    var maxHeight: Int): AnimatedImage, Cloneable{

    /**
     * fcTL chunks in frame order; starts empty, so hasFrames is false and getFrame has no chunk to
     * read until a caller assigns it.
     */
    var frames: List<PngChunkFCTL>
    @JvmField
    var loopCount: Int = 0
    @JvmField
    val width: Int = baseBitmap.width
    @JvmField
    val height: Int = baseBitmap.height
    var frameIndex: Int = 0

    @SuppressLint("UseSparseArrays")
    val frameCache: HashMap<Int, Bitmap>

    init {
        this.frames = ArrayList<PngChunkFCTL>()
        frameCache = HashMap<Int, Bitmap>()
    }

    override fun getFrame(requestedIndex: Int): Bitmap? {
        // Out-of-range indexes, including negatives, fall back to frame 0.
        val index = if (requestedIndex >= 0 && requestedIndex <= (frames.size - 1)) requestedIndex else 0

        // sample size 구하기
        var sampleSize = 1
        if (maxWidth != 0 && maxHeight != 0) {
            try {
                val width = width
                val height = height
                if (height > maxHeight || width > maxWidth) {
                    val halfHeight = height / 2
                    val halfWidth = width / 2

                    // Doubles until either half dimension fits. For example, 400x400 with max
                    // 100x100: 200/1 > 100 gives 2, then 200/2 = 100 stops, so frames are decoded
                    // at 200x200.
                    while (((halfHeight / sampleSize) > maxHeight) && ((halfWidth / sampleSize) > maxWidth)) {
                        sampleSize *= 2
                    }
                }
            }catch (e: Exception){
                sampleSize = 1
            }
        }

        // Previous frame's control chunk; null for frame 0, which then starts on a transparent
        // canvas.
        val prev = if (frames.size > index - 1 && index > 0) frames.get(index - 1) else null

        val cachedFrame = run {
            if(prev == null) return@run null

            val prevPosX: Int = prev.getxOff() / sampleSize

            val prevPosY: Int = prev.getyOff() / sampleSize

            // APNG dispose NONE: the previous composite stays as is, so it is reused only if it is
            // still cached.
            if (prev.disposeOp == 0) {
                return@run if (index > 0) getCachedFrame(index - 1) else null

            } else if (prev.disposeOp == 1) {

                // Dispose BACKGROUND: copy the previous composite and clear the rectangle the
                // previous frame covered, sized from its decoded file.
                val baseCache = if (index > 0) getCachedFrame(index - 1) else null
                if(baseCache == null) return@run null

                val prevFrameBitmap = ImageFileUtils.decodeSampled(LauncherUtils.getFrameFile(baseFile, index - 1), sampleSize)
                val workingBitmap = Bitmap.createBitmap(width / sampleSize, height / sampleSize, Bitmap.Config.ARGB_8888)
                val workingCanvas = Canvas(workingBitmap)
                workingCanvas.drawBitmap(baseCache, 0f, 0f, null)
                if(prevFrameBitmap != null){
                    var rect = Rect(
                        prevPosX,
                        prevPosY,
                        prevPosX + prevFrameBitmap.width,
                        prevPosY + prevFrameBitmap.height
                    )
                    workingCanvas.clipRect(rect)
                    workingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    workingCanvas.clipRect(0, 0, width / sampleSize, height / sampleSize)
                    return@run workingBitmap
                } else {
                    // Without the previous frame's file the region can't be sized, so the
                    // composite is reused uncleared.
                    return@run baseCache
                }
            } else if (prev.disposeOp == 2) {

                // Dispose PREVIOUS: walk back past further dispose-previous frames to the nearest
                // frame with op 0 or 1 and rebuild the canvas it left. The result is null if no
                // such frame is found or its composite is no longer cached.
                for (overC in index-2 downTo 0){
                    val overFrame: PngChunkFCTL = frames.get(overC)
                    val dispose = overFrame.disposeOp

                    val overPosX: Int = overFrame.getxOff() / sampleSize

                    val overPosY: Int = overFrame.getyOff() / sampleSize

                    val overFrameBitmap = ImageFileUtils.decodeSampled(LauncherUtils.getFrameFile(baseFile, overC), sampleSize)

                    if (dispose == 0) {
                        return@run getCachedFrame(overC)
                    } else if (dispose == 1) {

                        val workingBitmap = Bitmap.createBitmap(
                            width / sampleSize,
                            height / sampleSize,
                            Bitmap.Config.ARGB_8888
                        )
                        val workingCanvas = Canvas(workingBitmap)
                        val cachedOverBitmap = getCachedFrame(overC)
                        if(cachedOverBitmap == null) return@run null

                        workingCanvas.drawBitmap(cachedOverBitmap, 0f, 0f, null)

                        if(overFrameBitmap != null){
                            var rect = Rect(
                                overPosX,
                                overPosY,
                                overPosX + overFrameBitmap.width,
                                overPosY + overFrameBitmap.height
                            )
                            workingCanvas.clipRect(rect)
                            workingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            workingCanvas.clipRect(0, 0, width / sampleSize, height / sampleSize)

                            return@run workingBitmap
                        } else {
                            return@run cachedOverBitmap
                        }
                    } else if (dispose != 2) {
                        // unknown dispose op: no usable previous frame
                        break
                    }
                }
            }
            return@run null
        }

        val frameFile = LauncherUtils.getFrameFile(baseFile, index)
        // Each frame needs its file from LauncherUtils.getFrameFile; a missing one raises
        // CacheEmptyException carrying the path.
        if(!frameFile.exists()) throw CacheEmptyException(frameFile)

        val sampledBitmap = ImageFileUtils.decodeSampled(frameFile, sampleSize)

        // Only frame 0 is fatal when undecodable; a later frame just shows the composited base.
        if(sampledBitmap == null && index == 0) throw AnimatedImage.FrameDecodeException("first frame bitmap is null")

        val curFrame = frames.get(index)
        // Despite its name, this holds blendOp. A value of 0 (SOURCE) clears the frame's rectangle
        // first, so its transparent pixels replace the base; any other value draws over it.
        val disposal = curFrame.blendOp

        val posX: Int = curFrame.getxOff() / sampleSize

        val posY: Int = curFrame.getyOff() / sampleSize

        val curFrameBitmap = Bitmap.createBitmap(width / sampleSize, height / sampleSize, Bitmap.Config.ARGB_8888)
        val curFrameBitmapCanvas = Canvas(curFrameBitmap)

        // drawing previous frame as below
        if(cachedFrame != null){
            curFrameBitmapCanvas.drawBitmap(cachedFrame, 0f, 0f, null)
        }

        if(sampledBitmap != null){
            if(disposal == 0) {
                var rect = Rect(
                    posX,
                    posY,
                    posX + sampledBitmap.width,
                    posY + sampledBitmap.height
                )
                curFrameBitmapCanvas.clipRect(rect)
                curFrameBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                curFrameBitmapCanvas.clipRect(0, 0, width / sampleSize, height / sampleSize)
            }

            curFrameBitmapCanvas.drawBitmap(
                sampledBitmap,
                posX.toFloat(),
                posY.toFloat(),
                null
            )
        }

        // Frames with dispose PREVIOUS keep earlier composites in the cache for the walk-back;
        // otherwise only this composite is kept.
        if(curFrame.disposeOp != 2){
            frameCache.clear()
        }
        frameCache[index] = (curFrameBitmap)

        return curFrameBitmap!!
    }

    class CacheEmptyException(cacheFile: File): AnimatedImage.FrameDecodeException("" + cacheFile.path)


    /**
     * The copy shares the frames list reference but starts with an empty frameCache, so its first
     * frames are rebuilt without cached bases.
     */
    override fun copy(): AnimatedImage {
        val ret: AnimatedPngImage = AnimatedPngImage(this.baseFile, this.baseBitmap, maxWidth, maxHeight)
        ret.loopCount = loopCount
        ret.frameIndex = frameIndex
        ret.frames = frames
        return ret
    }

    override fun hasFrames(): Boolean {
        return frames.isNotEmpty()
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getHeight(): Int {
        return height
    }

    /**
     * The number of frames, which the callers play through before wrapping to frame 0 (as the GIF
     * decoder's getLoopCount); loopCount keeps the acTL number of plays.
     */
    override fun getLoopCount(): Int {
        return frames.size
    }

    fun getCachedFrame(index: Int): Bitmap? {
        return frameCache[index]
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy, so the clone shares frames and frameCache with this
        // instance.
        return super<AnimatedImage>.clone()
    }

    override fun getPath(): String {
        return baseFile.absolutePath
    }

    /**
     * delayNum = 0 gives 50; delayDen = 0 counts as 100. For example, delayNum = 3 and delayDen = 30 give 1000 * 3 / 30 = 100.
     */
    override fun getFrameDuration(frameIndex: Int): Int {
        val frm = frames[frameIndex]

        val delayI: Int = if (frm.delayDen == 0) 100 else frm.delayDen
        var delay = if (frm.delayNum == 0) 50.0f else ((1000.0f * frm.delayNum) / delayI.toFloat())
        return delay.toInt()
    }

}
