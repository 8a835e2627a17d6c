/*
 * Callable action that removes one wallpaper from a list screen: it reports the removal to the
 * fragment's listener, drops the item from the adapter and animates the gap, then calls
 * onListEmpty once nothing remains.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.app.wallpaper.MyContentListFragment as MyWallpaperListFragment
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperItemAdatper as WallpaperListAdapter

class MyWallpaperListFragmentRemoveAction(
    private val fragment: MyWallpaperListFragment,
    private val imageData: ImageData,
    private val wallpaperItem: WallpaperItem
) : Function0<Unit> {
    override fun invoke() {
        fragment.removeListener?.onWallpaperRemoved(imageData, wallpaperItem.itemId)
        val adapter = fragment.recyclerView.adapter
        if (adapter is WallpaperListAdapter) {
            val pos = adapter.items.indexOf(wallpaperItem)
            if (pos >= 0) {
                adapter.items.remove(wallpaperItem)
                adapter.notifyItemRemoved(pos)
            }
        }
        // A null adapter gives null rather than 0, so onListEmpty is skipped in that case.
        if (adapter?.itemCount == 0) {
            fragment.onListEmpty()
        }
    }
}
