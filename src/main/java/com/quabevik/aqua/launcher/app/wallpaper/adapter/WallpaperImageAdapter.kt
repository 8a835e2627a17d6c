/*
 * Binds a list of wallpaper images into grid cells, loading each thumbnail with Glide and tagging
 * both the cell and its crop button with the item, so the shared click listeners can read it back
 * from the clicked view. The shared SearchKeyword helper decides, from the item's description,
 * whether a cell shows its crop button or a check box, and whether the box is ticked.
 * onCreateViewHolder builds a per-holder callback that reads wallpaperState to mark images already
 * applied or used by the current desktop page. The callback runs last in each bind, so its
 * visibility choices override the bind's own.
 */
package com.quabevik.aqua.launcher.app.wallpaper.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.wallpaper.service.ApplyingStateSetterService
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.model.Panel
import ui.holders.WallpaperViewHolder
import app.common.model.SearchKeyword

class WallpaperImageAdapter(
    private val listImageData: List<ImageData>,
    private val itemClickListener: View.OnClickListener,
    private val cropClickListener: View.OnClickListener,
    private val wallpaperState: ApplyingStateSetterService,
) : RecyclerView.Adapter<WallpaperViewHolder>() {

    /**
     * -1 means not yet measured; the first onCreateViewHolder sets it to a third of the screen
     * width (1080 px gives 360) and it is never recomputed afterwards.
     */
    private var columnWidth = -1

    override fun getItemCount(): Int = listImageData.size

    override fun onBindViewHolder(holder: WallpaperViewHolder, position: Int) {
        val item = listImageData[position]
        // A null or blank containerName falls back to the holder's own description.
        val description = if (!item.containerName.isNullOrBlank()) item.containerName else holder.description

        // Creates the shared SearchKeyword instance on first use so the block below has one to
        // read.
        if (SearchKeyword.instance == null) {
            SearchKeyword.instance = SearchKeyword()
        }
        SearchKeyword.instance?.let { searchKeywordHelper ->
            val hideCheck = searchKeywordHelper.matches(description)

            holder.itemView.apply {
                tag = item
            }
            holder.crop.apply {
                tag = item
                // The crop button and the check box swap: a matching description hides crop and
                // shows check.
                visibility = if (hideCheck) View.GONE else View.VISIBLE
            }

            Glide.with(holder.thumbnail)
                .load(item.thumb)
                .into(holder.thumbnail)

            holder.check.apply {
                visibility = if (hideCheck) View.VISIBLE else View.GONE
                isChecked = searchKeywordHelper.keywords.contains(item.uri)
            }
            // Must follow the check box setup, because the callback may hide the box again and
            // would otherwise be overwritten.
            holder.onItemClick.invoke(holder.itemView, item.uri, hideCheck)
        }
        // Set on every bind, outside the block, so recycled holders always keep both listeners.
        holder.itemView.setOnClickListener(itemClickListener)
        holder.crop.setOnClickListener(cropClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperViewHolder {
        if (columnWidth == -1) {
            val displayMetrics = parent.context.resources.displayMetrics
            columnWidth = displayMetrics.widthPixels / 3
        }
        val v = LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_browse_item_simple, parent, false)
        // The URI is normalized once and compared against both the applied set and the current
        // page's background; if the page tag is not a Panel, extract receives null.
        val onItemClick: (View, String?, Boolean) -> Unit = { itemView, uri, hideCheck ->
            with(wallpaperState) {
                val normalizedUri = iconManager.normalizeUri(uri)
                val isSet = normalizedUri in appliedImages
                val setHomeView = itemView.findViewById<View>(R.id.has_set_home)
                setHomeView.visibility = if (isSet) View.VISIBLE else View.GONE

                val currentPanel = desktopView?.currentPageView?.tag as? Panel
                val isDesktopBackground =
                    !hideCheck && panelBackgroundUriExtractorService.extract(currentPanel) == normalizedUri
                val overlayView = itemView.findViewById<View>(R.id.overlay)
                overlayView.visibility = if (isDesktopBackground) View.VISIBLE else View.GONE

                val isTablet = currentApplyingBackgroundUris(uri?.toUri())
                // Any one of the three markers hides the check box.
                if (isSet || isDesktopBackground || isTablet) {
                    itemView.findViewById<View>(R.id.check).visibility = View.GONE
                }
            }
        }
        return WallpaperViewHolder(v, columnWidth, onItemClick)
    }
}
