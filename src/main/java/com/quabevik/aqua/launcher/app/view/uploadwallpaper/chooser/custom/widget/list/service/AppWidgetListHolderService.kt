/*
 * Keeps widgets in one master list plus one list per dominant colour, filing each widget by colour
 * once its thumbnail has been loaded and analysed. addWidget puts the widget in master at once. A
 * background coroutine then loads the bitmap with Glide, tests it against every DominantColor and
 * appends the widget to the matching lists on the main thread. As a result, the colour lists fill
 * later than master and in the order loads complete.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service

import android.graphics.Bitmap
import android.util.ArrayMap
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import java.util.concurrent.ExecutionException

class AppWidgetListHolderService(
    private val fragment: Fragment,
) {
    /**
     * Keys are each DominantColor name plus "master". init creates a list for every key before any
     * widget is added.
     */
    val widgetsByColor: ArrayMap<String, MutableList<AppWidget>> = ArrayMap()
    init {
        DominantColor.entries.forEach { dominantColor ->
            widgetsByColor[dominantColor.name] = mutableListOf<AppWidget>()
        }
        widgetsByColor["master"] = mutableListOf<AppWidget>()
    }

    fun addWidget(
        newWidget: AppWidget
    ) {
        widgetsByColor["master"]?.add(newWidget)
        // Loads the thumbnail in the background and files the widget under each colour it contains
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap: Bitmap?
            val foundDominantColors: MutableList<DominantColor> = mutableListOf()


            val url = newWidget.thumbnailUrl
            // Glide is only asked while the fragment is added and its activity is not destroyed.
            // Otherwise the widget stays in master only.
            bitmap = if (fragment.isAdded() && fragment.getActivity()?.isDestroyed != true) {
                try {
                    val bitmapRequest =
                        Glide.with(fragment).asBitmap()
                    bitmapRequest.load(url)
                    val futureBitmapTarget = bitmapRequest.submit()
                    // get() blocks this IO thread until the load ends. A failed or interrupted
                    // load is logged and leaves the widget in no colour list.
                    futureBitmapTarget.get() as Bitmap
                } catch (e: InterruptedException) {
                    ErrorLogger.log(e)
                    null
                } catch (e: ExecutionException) {
                    ErrorLogger.log(e)
                    null
                }
            } else null

            if (bitmap == null) {
                return@launch
            }

            DominantColor.entries.forEach { dominantColor ->
                if(dominantColor.contains(bitmap!!)){
                    foundDominantColors.add(dominantColor)
                }
            }

            withContext(Dispatchers.Main) {
                foundDominantColors.forEach {
                    widgetsByColor[it.name]?.add(newWidget)
                }
            }
        }
    }

    /** Empties every list, master included; the keys stay. */
    fun clearWidgets() {
        widgetsByColor.values.forEach { it.clear() }
    }

    fun getWidgets(dominantColor: DominantColor?): List<AppWidget> {
        return dominantColor?.let {
            // Returns the stored list itself, not a copy. A null colour or a missing key gives the
            // master list.
            widgetsByColor[it.name]?: widgetsByColor["master"] ?: emptyList()
        } ?: widgetsByColor["master"] ?: emptyList()
    }
}
