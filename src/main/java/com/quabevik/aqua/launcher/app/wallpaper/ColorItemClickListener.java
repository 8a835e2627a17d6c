/*
 * Handles a tap on one cell of the color-category grid. The tapped position indexes into the same
 * color list the grid was built from. The matching category is forwarded to the category view's
 * click listener.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.view.View;
import android.widget.AdapterView;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;

public final class ColorItemClickListener implements AdapterView.OnItemClickListener {
    public final FenrevioColorResponse.FenrevioColorListResponse colors;
    public final WallpaperBrowserCategoryView categoryView;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // A null entry at the tapped position, or no listener on the category view, makes the tap
        // do nothing.
        FenrevioColorResponse colorCategory = colors.get(position);
        if (colorCategory != null) {
            WallpaperBrowserCategoryView.OnCategoryClickListener categoryListener = categoryView.getCategoryListener();
            if (categoryListener != null) {
                categoryListener.onColorCategoryClick(colorCategory);
            }
        }
    }

    public ColorItemClickListener(FenrevioColorResponse.FenrevioColorListResponse colors,
                                  WallpaperBrowserCategoryView categoryView) {
        this.colors = colors;
        this.categoryView = categoryView;
    }
}
