package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.LoaderContext
import com.quabevik.aqua.launcher.model.LoaderListener
import kotlin.jvm.internal.Ref

class FolderChunkListener(
        val chunkedChildren: ArrayList<AbsItem>,
        val notifyFolderChildrenLoaded: Ref.ObjectRef<FolderItems?>,
        val folder: Folder
) : LoaderListener<AbsItem> {
    override fun onLoadItem(loaderContext: LoaderContext, item: AbsItem) {
        chunkedChildren.add(item)
        // From the sixth child on, every child replaces the published FolderItems. All of them
        // share the same uncleared list, so its size keeps growing.
        if (chunkedChildren.size >= 6) {
            notifyFolderChildrenLoaded.element = FolderItems(folder, chunkedChildren, loaderContext.progress, loaderContext.progressMax)
        }
    }
}

/**
 * A chunk of a folder's children as they load, with the loader's progress at that point (the
 * folder counterpart of ItemChunk).
 */
class FolderItems(
        val folder: Folder,
        val children: List<AbsItem>,
        val progress: Int,
        val progressMax: Int
)
