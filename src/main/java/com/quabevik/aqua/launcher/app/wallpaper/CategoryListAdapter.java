/*
 * Shows a list of category labels, one row per entry in a category list response.
 * onCreateViewHolder inflates the row layout and wraps it in an ItemViewHolder. onBindViewHolder
 * then sets that row's label and gives every row the same shared click listener.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.buzzhome.R;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    public Context context;
    public HBCategoryResponse.HBCategoryListResponse categories;
    public View.OnClickListener clickListener;

    public CategoryListAdapter(Context context, HBCategoryResponse.HBCategoryListResponse categories, View.OnClickListener clickListener) {
        this.context = context;
        this.categories = categories;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // One row per category; the adapter reads the response object directly and keeps no copy
        // of it.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder vh = (ItemViewHolder) holder;
        // The root of the inflated row layout is cast to TextView, so that layout's root must be a
        // TextView.
        final TextView label = (TextView) vh.itemView;
        label.setText(categories.get(position).getLabel());
        // Every row gets the same listener, which receives only the clicked view and must tell
        // rows apart from it.
        label.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        final View view = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_generalcategory, parent, false);
        final ItemViewHolder vh = new ItemViewHolder(view);
        return vh;
    }
}
