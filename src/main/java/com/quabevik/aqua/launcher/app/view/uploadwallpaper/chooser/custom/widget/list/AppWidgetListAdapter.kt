/*
 * Feeds a RecyclerView of widget previews taken from AppWidgetListHolderService and filtered by
 * dominantColor. When showCreateItem is true, an extra "create" row sits at position 0. Every
 * other position is shifted down by headerCount to index the filtered list. Tapping a widget calls
 * onWidgetSelected with the widget and whatever drawable its preview holds at that moment. Tapping
 * the create button starts the configure activity for a result through the fragment, with request
 * code 29.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.appwidget.AppWidgetConfigureActivity
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.AppWidgetListHolderService
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget
import com.quabevik.aqua.launcher.buzzhome.R

class AppWidgetListAdapter(private val fragment: Fragment,
                           @JvmField val onWidgetSelected: (AppWidget, Drawable?) -> Unit,
                           private val showCreateItem: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Selects which widgets getWidgets returns; setting it does not redraw, so the caller must
     * notify the adapter.
     */
    var dominantColor: DominantColor? = null

    val holderService: AppWidgetListHolderService = AppWidgetListHolderService(fragment)
    /**
     * With the create row and 3 widgets, getItemCount is 4 and position 1 maps to list index 0.
     */
    private val headerCount: Int = if (showCreateItem) 1 else 0

    /**
     * Files a loaded widget into the lists and redraws; the widget services call this for each
     * widget they deliver.
     */
    fun addWidget(widget: AppWidget) {
        holderService.addWidget(widget)
        notifyDataSetChanged()
    }

    /** Empties the lists before the saved widgets are loaded again. */
    fun clearWidgets() {
        // Unlike addWidget, this does not notify the adapter, so old rows stay on screen until the
        // next addWidget or notify.
        holderService.clearWidgets()
    }

    override fun getItemCount(): Int {
        return holderService.getWidgets(dominantColor).size + headerCount
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The view type is the layout id itself, so onCreateViewHolder can inflate it
            // directly.
            showCreateItem && position == 0 -> R.layout.item_app_widget_create
            else -> R.layout.item_app_widget_changer
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the create row gets a ListViewHolder; its click listener is set again on each bind.
        if (holder is ListViewHolder) {
            holder.itemView.findViewById<View>(R.id.button_create_new).setOnClickListener {
                val context = holder.itemView.context
                fragment.startActivityForResult(AppWidgetConfigureActivity.ConfigIntentFactory.createIntent(context, null), 29)
            }
            return
        }

        val list = holderService.getWidgets(dominantColor)
        // Guards the header offset below against an empty filtered list.
        if (list.isEmpty()) return

        val widget = list[position - headerCount]
        val preview = holder.itemView.findViewById<ImageView>(R.id.preview)
        if (preview != null) {
            Glide.with(fragment).load(widget.thumbnailUrl).into(preview)
        }
        // The drawable is read when the row is tapped, so it is null if Glide has not loaded the
        // image yet.
        holder.itemView.setOnClickListener { onWidgetSelected(widget, preview?.drawable) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when {
            // Without the create row, every view is an AppWidgetViewHolder, whatever its type.
            !showCreateItem -> AppWidgetViewHolder(view)
            viewType == R.layout.item_app_widget_create -> ListViewHolder(view)
            else -> AppWidgetViewHolder(view)
        }
    }

}
