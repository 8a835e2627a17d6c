/*
 * Holder for the trailing "more" cell of the recommended theme list; tapping its tap_item frame
 * opens the root of the homepackbuzz_service_host site in a VIEW intent.
 */
package theme.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

class MoreItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<FrameLayout>(R.id.tap_item).setOnClickListener {
            val host = itemView.context.getString(R.string.homepackbuzz_service_host)
            itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://$host/")))
        }
    }
}
