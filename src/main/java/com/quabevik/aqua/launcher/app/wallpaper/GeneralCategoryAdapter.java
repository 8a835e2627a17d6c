/*
 * Binds a category list response to a list of text buttons, one per category, labelled with the
 * category's label. Every row shares the single click listener passed to the constructor, and this
 * adapter sets no tag or position on the view, so the listener receives only the clicked TextView.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.libcore.R;

public class GeneralCategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
    private HBCategoryResponse.HBCategoryListResponse cateogryList;
    private Context context;
    private View.OnClickListener itemClickListener;

    public GeneralCategoryAdapter(Context context, HBCategoryResponse.HBCategoryListResponse categoryList, View.OnClickListener itemClickListener) {
        this.context = context;
        this.cateogryList = categoryList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_generalcategory, parent, false);
        return new CategoryHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        // the list passed to the constructor must not be null; its size is the row count.
        return cateogryList.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // the root of the item layout must be a TextView, or this cast throws ClassCastException.
        final TextView categoryButton = (TextView) holder.itemView;

        final HBCategoryResponse response = this.cateogryList.get(position);
        categoryButton.setText(response.getLabel());

        categoryButton.setOnClickListener(itemClickListener);
    }

}
