/*
 * Downloads one thumbnail for a view holder and shows it only if the image view still wants that
 * URL. The work starts on IO and fetches on Default, then on Main it binds and caches the bitmap,
 * fades the view in and drops its entry from the shared task map.
 */
package com.quabevik.aqua.launcher.app.iconedit.service

import android.content.Context
import android.widget.ImageView
import app.fenrevio.ThumbnailDownloader
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.iconedit.util.BitmapCache
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FenrevioImageViewHolder
import logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class ImageFenrevioLoader (
        private val viewHolder: FenrevioImageViewHolder,
        private val fenrevioIconsLoadTasks: MutableMap<String, ImageFenrevioLoader>,
        private val thumbnailUrl: String,
        private val targetView: ImageView) {

    var job: Job? = null

    fun executes(context: Context) {
        job = CommonUtils2.createScope(Dispatchers.IO).launch {
            // The thumbnail is never wider than a quarter of the screen
            val width = targetView.width
            val maxWidth = context.resources.displayMetrics.widthPixels / 4
            // Example: a 300 px wide view on a 1080 px screen gives maxWidth 270, so maxSize is
            // 270.
            val maxSize = min(width, maxWidth)
            val downloadedCharacterBitmap = withContext(Dispatchers.Default) {
                try {
                   ThumbnailDownloader(context,thumbnailUrl,maxSize).fetch()
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    // A failed download becomes null, and that null is still bound below when the
                    // tag matches.
                    null
                }
            }
            withContext(Dispatchers.Main) {
                // A view whose tag now holds another URL drops this result, but the task entry is
                // still removed below.
                if (targetView.tag as? String == thumbnailUrl) {
                    viewHolder.bindBitmap(downloadedCharacterBitmap,true)
                    downloadedCharacterBitmap?.let {
                        BitmapCache.bitmapCache.put(thumbnailUrl, it)
                    }

                    targetView.alpha = 0f
                    targetView.animate().alpha(1f).start()
                    // Clearing the tag makes any later result for this URL fail the check above.
                    targetView.tag = null
                }

                (fenrevioIconsLoadTasks as? HashMap<String, ImageFenrevioLoader>)?.remove(thumbnailUrl)
            }
        }
    }

}
