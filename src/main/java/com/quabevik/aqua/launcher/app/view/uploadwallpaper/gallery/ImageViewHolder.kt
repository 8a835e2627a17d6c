/*
 * Holds one gallery cell's views, found once when the holder is created. Clicks are taken only on
 * selected_view, through a MultiClickListener given this holder and onClick. The thumbnail id
 * comes from the customlog R class, while the other two ids come from the buzzhome R class.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.MultiClickListener
import com.quabevik.aqua.launcher.model.SingleImage
import jp.co.weltalin.android.customlog.R

class ImageViewHolder(
    val rootView: View,
    onClick: (SingleImage) -> Unit
) : RecyclerView.ViewHolder(rootView) {

    val thumbnail: ImageView = rootView.findViewById(R.id.image)
    val indexText: TextView

    init {
        val selectedView =
            rootView.findViewById<View>(com.quabevik.aqua.launcher.buzzhome.R.id.selected_view)

        indexText = rootView.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.index)

        val listener =
            MultiClickListener(this, onClick, 12)
        selectedView.setOnClickListener(listener)

    }


    companion object {
        private const val INITIAL_POSITION = 0
    }

}
