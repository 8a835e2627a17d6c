/*
 * Plain holder for wallpaper list rows; it adds nothing to RecyclerView.ViewHolder.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
