/*
 * Caches a preset card's icon and card views, looked up once when the holder is created.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset

import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import jp.co.weltalin.android.customlog.R

class IconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView = view.findViewById<ImageView>(R.id.icon)
    val cardView = view.findViewById<CardView>(com.quabevik.aqua.launcher.buzzhome.R.id.card_view)
}
