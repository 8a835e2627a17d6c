/*
 * Sorts card items into per-colour lists for filtering. Every DominantColor gets a list named
 * after it, plus a master list. Items are added to master at once and to the colour lists on an IO
 * coroutine, and readers get snapshots. All access to the map is synchronized on the map itself,
 * and every background task runs under the one job.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.util.ArrayMap

import com.bumptech.glide.RequestManager
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor

import jp.co.weltalin.android.kisekae.appwidget.model.CardItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CardItemColorAllocator(val requestManager: RequestManager) {
    /**
     * Keys are the DominantColor names plus "master". Lists are only ever added to, by
     * allocateToColors, and read by getItems.
     */
    val colorLists: ArrayMap<String, MutableList<CardItem>> = ArrayMap()
    /**
     * Parent of every colour task launched here, so cancelling it stops all pending allocation.
     */
    val job = Job()

    init {
        DominantColor.values().map {
            it.name
        }.forEach {
            colorLists[it] = mutableListOf()
        }
        colorLists["master"] = mutableListOf()
    }

    fun allocateToColors(item: Collection<CardItem>) {
        // Items go to the master list at once; the color lists are filled in the background
        synchronized(colorLists) {
            colorLists["master"]?.addAll(item)
        }
        CoroutineScope(Dispatchers.IO).launch(job) {
            item.forEach { cardItem ->
                // An item without an image stays only in master; one item can land in several
                // colour lists.
                val image = cardItem.loadImage(requestManager) ?: return@forEach
                DominantColor.values().filter { it.contains(image) }.forEach {
                    synchronized(colorLists) {
                        colorLists[it.name]?.add(cardItem)
                    }
                }
            }
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while allocation goes on. A null
     * colour, or one with no list, falls back to master, and to an empty list if master is
     * missing. Items still being processed appear in master before their colour list.
     */
    fun getItems(color: DominantColor?): List<CardItem> {
        return synchronized(colorLists) {
            (color?.let {
                colorLists[it.name] ?: colorLists["master"]
            } ?: colorLists["master"] ?: listOf()).toList()
        }
    }
}
