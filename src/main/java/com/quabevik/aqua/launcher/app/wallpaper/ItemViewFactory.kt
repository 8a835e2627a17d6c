/*
 * Splits wallpaper list items into two view types and inflates the matching row for each. A
 * HeaderItem gets type 0 and the header layout, and every other item gets type 1 and the app row
 * layout.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

class ItemViewFactory : WallpaperListAdapter.ViewHolderFactory {

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any nonzero type, not just 1, gets an AppViewHolder, so only type 0 produces a header
        // row.
        return if (viewType != 0) {
            val context: Context = parent.context
            WallpaperAppListFragment.AppItem.AppViewHolder(LayoutInflater.from(context).inflate(
                R.layout.wallpaper_browse_item_app,
                parent,
                false
            ))
        } else {
            val context: Context = parent.context
            WallpaperAppListFragment.HeaderItem.HeaderViewHolder(LayoutInflater.from(context).inflate(
                R.layout.wallpaper_browse_item_wallpaper_app_list_header, parent, false
            ))
        }
    }

    override fun getViewType(item: WallpaperListItem): Int {
        return if (item !is WallpaperAppListFragment.HeaderItem) 1 else 0
    }
}
