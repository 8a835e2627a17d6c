/*
 * Presents a GifDecoder as an AnimatedImage, passing size, frame count and delays straight through
 * and decoding frames on demand into new bitmaps. Each getFrame reopens the source file, seeks to
 * the frame's stored offset and decodes that one frame, while lastFrame, lastBuffer and frameIndex
 * stay on the decoder between calls.
 */
package app.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.IOException

internal class FrameImageDecoder(
    val decoder: GifDecoder,
    val filePath: String?,
) : AnimatedImage {
    override fun getWidth(): Int {
        return decoder.width
    }

    override fun getHeight(): Int {
        return decoder.height
    }

    override fun getLoopCount(): Int {
        return decoder.frameCount
    }

    override fun getFrameDuration(index: Int): Int {
        return decoder.frames[index].delay
    }

    override fun hasFrames(): Boolean {
        return true
    }

    override fun copy(): AnimatedImage {
        // The copy wraps the same decoder instance, so both share its frame index and last-frame
        // state.
        return FrameImageDecoder(decoder, filePath)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun getPath(): String {
        return filePath ?: ""
    }

    override fun getFrame(index: Int): Bitmap {
        val w = decoder.width
        val h = decoder.height

        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Cleared first, so a frame that fails to decode comes back as a fully transparent bitmap
        // of the decoder's size.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Reads the frame data at its offset in the source file and decodes it
        var holder: GifDecoder.PixelHolder? = null
        // Requesting frame 0 drops the state kept from the previous pass.
        if (index == 0) {
            decoder.lastFrame = null
            decoder.lastBuffer = null
        }
        decoder.frameIndex = index
        if (decoder.ready && decoder.frames.size >= 1) {
            val frame = decoder.frames[decoder.frameIndex]
            if (frame != null) {
                val offset = frame.offset
                if (offset != null) {
                    var reader: GifDecoder.CodeReader? = null
                    val frameBuffer =
                        try {
                            // Reopens the file named by the decoder's source for every frame; any
                            // IOException yields a null buffer, and the finally block closes the
                            // stream either way.
                            val path = (decoder.source as ActionDispatcher).target as String
                            reader = GifDecoder.CodeReader(decoder, BufferedInputStream(FileInputStream(path)))
                            reader.stream.skip(offset)
                            decoder.obtainFrame(reader, frame)
                        } catch (e: IOException) {
                            null
                        } finally {
                            try {
                                reader?.stream?.close()
                            } catch (e: IOException) {
                                // ignored
                            }
                        }
                    if (frameBuffer != null) {
                        val disposal = frame.disposal
                        // Only disposal values 0 and 1 store this buffer as lastBuffer; other
                        // values leave the previous one in place.
                        if (disposal == 0 || disposal == 1) {
                            decoder.lastBuffer = frameBuffer
                        }
                        decoder.lastFrame = frame
                        // Advances with wrap-around, e.g. frame 4 of 5 moves the index to 0.
                        decoder.frameIndex = (decoder.frameIndex + 1) % decoder.frameCount
                        holder = GifDecoder.PixelHolder(frameBuffer, frame.delay)
                    }
                }
            }
        }

        val buffer = holder?.buffer ?: return bmp
        var sy = 0
        for (pixels in buffer.pixels) {
            if (pixels == null) continue
            // Each pixel section covers size / w rows, and the last one is clipped to the bitmap
            // height, e.g. w 100, h 250 and sections of 10000 pixels draw 100, 100 and 50 rows.
            var sh = pixels.size / w
            if ((sy + sh) > h) sh = (h - sy) // last section
            if (sh > 0) canvas.drawBitmap(pixels, 0, w, 0, sy, w, sh, true, null)
            sy += sh
        }
        return bmp
    }
}
