/*
 * Holder for the loading row that WallpaperListAdapter inflates itself.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
