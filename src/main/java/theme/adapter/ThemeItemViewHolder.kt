/*
 * Caches the image and tap_item card views of a theme cell. The two ids come from different R
 * classes, and a layout lacking either view fails at construction.
 */
package theme.adapter

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.customlog.R

class ThemeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.image)
    val card: CardView = itemView.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.tap_item)
}
