/*
 * Shared least-recently-used cache of bitmaps keyed by string.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache {

    companion object {

        @JvmField
        val instance: BitmapCache? = null

        @JvmField
        val bitmapCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(1024 * 1024 * 5) {
            // Sizing by byteCount makes the limit 5,242,880 bytes, not entries.
            override fun sizeOf(key: String, value: Bitmap): Int {
                return value.byteCount
            }

        }

    }

}
