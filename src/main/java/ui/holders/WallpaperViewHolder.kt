/*
 * Holds one wallpaper cell with thumbnail, crop and check views and a click callback, and sets the
 * thumbnail height the creator passes in.
 */
package ui.holders

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.launcher.buzzhome.R


class WallpaperViewHolder(
    view: View,
    height: Int,
    val onItemClick: (View, String?, Boolean) -> Unit,
) :
    RecyclerView.ViewHolder(view) {

    val thumbnail = view.findViewById<ImageView>(R.id.thumbnail)
    val crop = view.findViewById<View>(R.id.crop)
    val check = view.findViewById<CheckBox>(R.id.check)
    /**
     * It starts with a resource string and can be changed later.
     */
    var description: String = view.context.getString(R.string.wallpaper_browse_folder_type_etc_desc)

    init {
        // This changes the existing layout params in place, before the first layout, so every cell
        // takes the given height.
        thumbnail.layoutParams.height = height
    }
}
