/*
 * Loads one icon bitmap off the main thread and binds it to the view only if the view's tag still
 * equals this key, so a view reused for another icon keeps its newer content. A loaded bitmap is
 * cached by key and faded in. The loader always removes itself from pending, whether or not it
 * bound.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase

import iconloader.IconBitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger

internal suspend fun FenrevioIconsLoader.executes() {
    val appContext = item.itemContext.context
    // at most a quarter of the screen width
    val maxWidth = item.itemContext.let { itemContext ->
        val context = itemContext.context
        // For example, with a 1080 px wide screen and a 300 px view the cap is 270; with a 200 px
        // view it stays 200.
        Math.min(view.width, context.resources.displayMetrics.widthPixels / 4)
    }

    val bitmap = withContext(Dispatchers.Default) {
        try {
            IconBitmapLoader(appContext, key, maxWidth).load()
        } catch (e: Exception) {
            // A failed load becomes a null bitmap, which is still passed to bindIcon below.
            Logger.logWarning(e)
            null
        }
    }

    withContext(Dispatchers.Main) {
        if ((view.tag as? String) == key) {
            item.bindIcon(view, bitmap, true)

            bitmap?.let { IconCache.bitmaps[key] = it }

            view.alpha = 0f
            view.animate().alpha(1f).start()

            // Clearing the tag stops any later load for the same key from binding to this view
            // again.
            view.tag = null
        }

        (pending as? HashMap<String, FenrevioIconsLoader>)?.remove(key)
    }
}
