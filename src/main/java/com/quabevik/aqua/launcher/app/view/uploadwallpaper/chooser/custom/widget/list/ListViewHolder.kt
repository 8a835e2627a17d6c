/*
 * RecyclerView holder with no behaviour beyond a shared UNSET constant of zero.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val UNSET = 0
    }
}
