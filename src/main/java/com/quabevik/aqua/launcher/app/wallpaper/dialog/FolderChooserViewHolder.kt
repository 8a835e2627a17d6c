/*
 * Holds a row's title view, looked up once when the holder is created instead of on every bind.
 */
package com.quabevik.aqua.launcher.app.wallpaper.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

class FolderChooserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.popup_list_dialog_item_title)
}
