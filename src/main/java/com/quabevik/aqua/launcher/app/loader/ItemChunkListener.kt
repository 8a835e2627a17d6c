/*
 * Receives each item the model loader produces. Depending on mode, it either batches the item for
 * a container or hands it to ModelLoader.processAppItem.
 */
package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.LoaderContext
import com.quabevik.aqua.launcher.model.LoaderListener
import com.quabevik.aqua.launcher.model.ModelLoader
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.quabevik.aqua.launcher.model.ApplicationItem
import kotlin.jvm.internal.Ref

/**
 * The four untyped slots change meaning with mode. In mode 0 they are the item list, the folder
 * list, the result reference and the container; in any other mode they are the loader, two maps
 * keyed by ComponentName and the package manager.
 */
class ItemChunkListener(
        val first: Any?,
        val second: Any?,
        val third: Any?,
        val fourth: Any?,
        val mode: Int
) : LoaderListener<AbsItem> {

    override fun onLoadItem(loaderContext: LoaderContext, item: AbsItem) {
        when (mode) {
            0 -> {
                val chunkedItems = first as MutableList<AbsItem>
                val folders = second as MutableList<Folder>
                val notifyContainerItemChildrenLoaded = third as Ref.ObjectRef<ItemChunk?>
                val container = fourth as AbsItemContainer
                chunkedItems.add(item)
                if (item is Folder) {
                    folders.add(item)
                }
                // Once six or more items are held, each further item replaces the reference with a
                // new ItemChunk over the same growing list. For example, the seventh item yields a
                // chunk that sees all seven items.
                if (chunkedItems.size >= 6) {
                    notifyContainerItemChildrenLoaded.element = ItemChunk(container, chunkedItems, folders, loaderContext.progress, loaderContext.progressMax)
                }
            }
            else -> ModelLoader.processAppItem(first as ModelLoader, second as Map<ComponentName, ApplicationItem>,
                    third as Map<ComponentName, ResolveInfo>, fourth as PackageManager, loaderContext, item)
        }
    }
}
