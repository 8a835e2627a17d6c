/*
 * Holds a Context and an ImageLoadCallback and declares what that callback must supply:
 * downloading a URL or copying a content URI into a file, decoding a file with a rotation, and
 * recording a file path. CursorData and columns describe the same three MediaStore image fields.
 */
package com.quabevik.appwidget.imagecropper

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import java.io.File
import java.io.IOException
import java.net.URL

class LoadImageFromMediaStore(@JvmField val context: Context, @JvmField val callback: ImageLoadCallback) {

    interface ImageLoadCallback {
        @Throws(IOException::class)
        fun downloadImage(url: URL, file: File)

        fun decodeBitmap(file: File, rotation: Int): Bitmap?

        @Throws(IOException::class)
        fun copyFromContentUri(fileUri: Uri, file: File)

        fun setFilePath(filePath: String?)

    }

    data class CursorData(
            @JvmField val filePath: String?,
            @JvmField val orientation: Int,
            @JvmField val imeType: String?)

    class PicasaFileException(e: Throwable) : Exception(e)
    class WebFileException(e: Throwable) : Exception(e)

    /**
     * Projection order matches CursorData: DATA to filePath, ORIENTATION to orientation, MIME_TYPE
     * to imeType.
     */
    @JvmField
    val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE)
}
