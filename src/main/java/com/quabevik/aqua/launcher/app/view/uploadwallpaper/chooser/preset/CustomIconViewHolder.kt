/*
 * Holds the upload tile's view; IconChooserAdapter wires its click.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomIconViewHolder(view: View) : RecyclerView.ViewHolder(view)
