/*
 * A wallpaper-list item that, when bound, hooks its empty-folder button to the optional
 * onWallpaperClick callback.
 */
package app.telnodex

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperListItem
import com.quabevik.aqua.launcher.buzzhome.R

class EmptyTelnoDexAdapter(
    itemContext: WallpaperListItem.ItemContext?,
    val onWallpaperClick: (() -> Unit)?
) : WallpaperListItem(
    itemContext, 0
) {
    override fun bind(holder: RecyclerView.ViewHolder?) {
        // A null holder, or a layout without the button, leaves the item unbound without error.
        if (holder == null) return
        val view = holder.itemView ?: return

        val btnEmptyTelnoDex = view.findViewById<View>(R.id.button_empty_folder_wallpaper)
        // The callback is read on each tap. A null callback makes the button do nothing.
        btnEmptyTelnoDex?.setOnClickListener {
            onWallpaperClick?.invoke()
        }
    }
}
