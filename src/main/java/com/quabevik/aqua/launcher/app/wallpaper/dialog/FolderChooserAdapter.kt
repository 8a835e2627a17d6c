/*
 * Shows folder rows as a list whose contents arrive through submitList, with each row displaying
 * its name. A divider separates rows and is hidden under the last one. Tapping a row hands that
 * row to onRowClick.
 */
package com.quabevik.aqua.launcher.app.wallpaper.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.ImageDiffCallback
import com.quabevik.aqua.launcher.buzzhome.R

class FolderChooserAdapter(
    @JvmField val onRowClick: (FolderChooserRow) -> Unit
) : ListAdapter<FolderChooserRow, FolderChooserViewHolder>(
    ImageDiffCallback(1)
) {
    override fun onBindViewHolder(holder: FolderChooserViewHolder, position: Int) {
        val row = getItem(position)
        holder.title.text = row.name
        // Recycled holders must get the divider back; only the last row hides it
        holder.itemView.findViewById<View>(R.id.divider).visibility =
            if (position == currentList.lastIndex) View.GONE else View.VISIBLE
        // The lambda captures the row read at bind time, so rebinding a recycled holder replaces
        // it with the new row.
        holder.itemView.setOnClickListener { onRowClick.invoke(row) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FolderChooserViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.item_folder_chooser, parent, false)
        return FolderChooserViewHolder(v)
    }
}
