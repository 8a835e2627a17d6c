/*
 * Holds the views of a labeled thumbnail row, plus a thumbnail loader created with the holder.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader
import jp.co.weltalin.android.customlog.R

class LabeledImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val VIEW_TYPE: Int = 0
    }

    /**
     * The image and text ids come from the customlog module's R, while the marker id comes from
     * the buzzhome R.
     */
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val textView: TextView = itemView.findViewById(R.id.text)
    val copyrightProtectMarker: ImageView = itemView.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.copyright_protect_marker)
    /**
     * The loader is built once per holder, so binds reuse it. Construction needs the application
     * helper instance to exist.
     */
    var imageBinder = ThumbnailLoader(LauncherApplication.HomeSettingsHelper.requireInstance().iconManager)
}
