/*
 * Supplies the cells of the color-category grid, one per entry in the color list. Each cell is the
 * color-category item layout with its image tinted by that entry's color string. Count, items and
 * ids all read the same list, so the list must not change without the adapter being told.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.buzzhome.R;

public class FenrevioColorAdapter extends BaseAdapter {

    public Context context;
    public FenrevioColorResponse.FenrevioColorListResponse colors;

    public FenrevioColorAdapter(Context context, FenrevioColorResponse.FenrevioColorListResponse colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }
    
    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled cell when one is given and inflates a new one only otherwise.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_colorcategory, parent, false);
        }

        ImageView colorItem = (ImageView) view.findViewById(R.id.wallpaper_browse_color_item);
        // The color string is parsed with Color.parseColor, which throws IllegalArgumentException
        // for an unrecognized string. MULTIPLY blends that color over the item's image, so white
        // areas take the full color.
        colorItem.setColorFilter(Color.parseColor(colors.get(position).getColor()), PorterDuff.Mode.MULTIPLY);

        return view;
    }
}
