/*
 * Holds a placeholder row's view; it keeps no fields of its own.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
