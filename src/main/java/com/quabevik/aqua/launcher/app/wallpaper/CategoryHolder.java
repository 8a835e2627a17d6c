/*
 * Holds one category cell's view for a RecyclerView and adds nothing to the base holder.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

class CategoryHolder extends RecyclerView.ViewHolder {

    public CategoryHolder(View itemView) {
        super(itemView);
    }
}
