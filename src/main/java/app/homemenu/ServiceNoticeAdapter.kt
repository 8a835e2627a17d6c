/*
 * Shows service notices in a RecyclerView, one row each with a type icon, an update date and a
 * title. Rows come from the mutable notices list. Each view holder wires its close button and its
 * whole row to the current listener. The click handlers resolve the row's adapter position when
 * the click happens, not when the row was bound, so a recycled or shifted row reports its current
 * notice.
 */
package app.homemenu

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice
import jp.co.weltalin.android.kisekae.notification.servicenotice.ServiceNoticeNotificationType

class ServiceNoticeAdapter : RecyclerView.Adapter<ServiceNoticeAdapter.NoticeViewHolder>() {
    /**
     * While this is null, clicks are ignored, because the handlers check it at click time.
     */
    var listener: OnNoticeActionListener? = null
    /**
     * The adapter does not announce changes itself. Whoever edits or replaces this list must call
     * the notify methods so the RecyclerView and any registered data observer stay in step.
     */
    var notices: MutableList<ServiceNotice> = ArrayList()

    interface OnNoticeActionListener {
        fun onNoticeClose(position: Int, notice: ServiceNotice)

        fun onNoticeClick(position: Int, notice: ServiceNotice)
    }

    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        val notice = notices[position]
        // The icon comes only from the notice's type string; the title and date play no part.
        ServiceNoticeNotificationType.fromTypeString(notice.type).iconRes.let {
            holder.icon.setImageResource(it)
        }
        // updateTime is converted to Long and used as epoch milliseconds. The pattern uses an
        // unpadded month and day.
        holder.date.text = DateFormat.format("yyyy.M.d", notice.updateTime.toLong())
        holder.title.text = notice.title
    }

    override fun getItemCount(): Int {
        return notices.size
    }

    /**
     * viewType is ignored, so every row is inflated from the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_service_notice_home_item, parent, false)
        return NoticeViewHolder(view)
    }

    /**
     * Declared inner so the click handlers can read the adapter's notices and listener.
     */
    inner class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.type)
        val date: TextView = itemView.findViewById(R.id.date)
        val title: TextView = itemView.findViewById(jp.co.weltalin.android.customlog.R.id.title)

        init {
            val close = itemView.findViewById<View>(R.id.close)

            // getAdapterPosition returns a negative value, RecyclerView.NO_POSITION, when the
            // holder has no valid position, for example mid-removal. That case yields null so the
            // click is dropped.
            fun findActionAdapterItem(): ServiceNotice? {
                val pos = getAdapterPosition()
                if (pos < 0) {
                    return null
                } else {
                    return notices.get(pos)
                }
            }

            val closeClickListener = View.OnClickListener {
                val item = findActionAdapterItem() ?: return@OnClickListener
                // The listener is read into a local so a single value is checked and called, even
                // if the field is reassigned meanwhile.
                val safeListener = listener
                safeListener?.onNoticeClose(getAdapterPosition(), item)
            }

            // This is set on itemView and the close listener on the close child. A tap on the
            // close button therefore reaches only onNoticeClose, not onNoticeClick as well.
            val itemClickListener = View.OnClickListener {
                val item = findActionAdapterItem() ?: return@OnClickListener
                val safeListener = listener
                safeListener?.onNoticeClick(getAdapterPosition(), item)
            }

            close.setOnClickListener(closeClickListener)
            itemView.setOnClickListener(itemClickListener)
        }
    }

    companion object {
        val VIEW_TYPE: Int = 0
    }
}
