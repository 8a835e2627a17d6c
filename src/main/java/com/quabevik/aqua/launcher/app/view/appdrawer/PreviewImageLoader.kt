package com.quabevik.aqua.launcher.app.view.appdrawer

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreviewImageLoader(
    private val item: AppWidgetSource,
    private val position: Int,
    private val previewImageView: ImageView,
    private val appWidgetThumbnails: HashMap<String, Drawable>,
) {

    /**
     * Each call starts its own Main-dispatcher coroutine, and only getPreview runs on the IO
     * dispatcher; the cache write happens on Main.
     */
    fun executes() = CoroutineScope(Dispatchers.Main).launch {
        val preview = withContext(Dispatchers.IO) {
            item.getPreview(position)
        }
        // Keyed by the provider name as a string, so a later load for the same provider
        // replaces the earlier drawable.
        appWidgetThumbnails[item.getProvider(position).toString()] = preview
        previewImageView.setImageDrawable(preview)
        // Alpha is reset to 0 after the drawable is set so every load fades in from fully
        // transparent.
        View.ALPHA[previewImageView] = 0f
        previewImageView.animate().alpha(1f).start()
    }
}
