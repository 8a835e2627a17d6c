/*
 * Backs a list widget with one swatch per entry of a color list response. Each cell's image is
 * tinted with that entry's color string.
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
import com.quabevik.aqua.launcher.libcore.R;

public class ColorCategoryAdapter extends BaseAdapter{

    private FenrevioColorResponse.FenrevioColorListResponse cateogryList;
    private Context context;

    public ColorCategoryAdapter(Context context, FenrevioColorResponse.FenrevioColorListResponse cateogryList) {
        this.context = context;
        this.cateogryList = cateogryList;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the wrapped list, so it must not be null. Items are
        // returned by index without change.
        return cateogryList.size();
    }

    @Override
    public FenrevioColorResponse getItem(int position) {
        return cateogryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a slot and not a particular color entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView is inflated and a recycled one is reused. The tint below is set
        // again either way, so a reused cell never keeps the previous entry's color.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_colorcategory, parent, false);
        }

        ImageView imageView =  (ImageView) convertView.findViewById(R.id.wallpaper_browse_color_item);
        FenrevioColorResponse response = getItem(position);
        // Color.parseColor throws IllegalArgumentException on a malformed string, and nothing here
        // catches it. With "#FF0000", MULTIPLY keeps only the red channel of each image pixel.
        int filterColor = Color.parseColor(response.getColor());
        imageView.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

        return convertView;
    }
}
