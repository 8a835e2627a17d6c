/*
 * RecyclerView holder that wraps a view and adds no behaviour of its own.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AppWidgetViewHolder(view: View) : RecyclerView.ViewHolder(view)
