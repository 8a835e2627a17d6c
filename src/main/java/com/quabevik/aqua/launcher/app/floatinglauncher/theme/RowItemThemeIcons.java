/*
 * Binds one row of up to four theme icons into the four column cells of its layout, filling cells
 * from the list by position and disabling the rest. Each filled cell shows the LANDING image, or
 * STANDARD if LANDING is absent. The image comes from the drawable cache, or else a
 * ThemeImageLoader, given that cache, loads it on the general executor. Each filled cell also gets
 * hot, new and checked marks and carries its item as the tag read by the shared click listener.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessImageDataResponse;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.ThemeImageLoader;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowItemThemeIcons implements FloatingRowItem {
	
	/**
	 * Column cell ids in display order; an index into this array is also the index into the item
	 * list.
	 */
	private static final int[] ROW_IMAGEVIEW_IDS = {
		R.id.item_column_1,
		R.id.item_column_2,
		R.id.item_column_3,
		R.id.item_column_4,
	};
	private final List<FloatingListThemeItem> floatingItemIconList;
	private final boolean showBadge;
	/**
	 * Keyed by image response and passed to every ThemeImageLoader along with the target view; a
	 * hit here sets the image at once and skips the load.
	 */
	private Map<QuickAccessImageDataResponse, Drawable> drawableCache = new HashMap<QuickAccessImageDataResponse, Drawable>();
	private final View.OnClickListener onClickListener;
	
	public RowItemThemeIcons(List<FloatingListThemeItem> floatingItemIcon, View.OnClickListener onClickListener, boolean showBadge) {
		this.floatingItemIconList = floatingItemIcon;
		this.onClickListener = onClickListener;
		this.showBadge = showBadge;
	}
	
	@Override
	public void onSetupView(Context context, View convertView, ViewGroup parent) {
		for (int i=0;i<ROW_IMAGEVIEW_IDS.length;i++)  {
			View floatingItemIconView = convertView.findViewById(ROW_IMAGEVIEW_IDS[i]);
			ImageView imageView = (ImageView) floatingItemIconView.findViewById(R.id.image);
			// Every cell is first reset to the empty icon, so a reused cell does not show the
			// previous item's image while a new load runs.
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.floating_img_icon_null));
				
			// Cells past the end of the list take the else branch; for example, a list of 3 fills
			// columns 1 to 3 and disables column 4.
			if (floatingItemIconList.size() > i) {
				FloatingListThemeItem icon = floatingItemIconList.get(i);
				floatingItemIconView.setVisibility(View.VISIBLE);
				QuickAccessDecoData quickAccessDecoData = icon.getData();
				if (quickAccessDecoData != null) {
					Map<String, QuickAccessImageDataResponse> imageDataResponseMap = quickAccessDecoData.getImages();
					// LANDING is preferred; if neither key exists the cell keeps the empty icon
					// set above.
					QuickAccessImageDataResponse quickAccessImageDataResponse = imageDataResponseMap.get("LANDING");
					if (quickAccessImageDataResponse == null) {
						quickAccessImageDataResponse = imageDataResponseMap.get("STANDARD");	
					}
					if (quickAccessImageDataResponse != null) {
						Drawable cacheDrawable = drawableCache.get(quickAccessImageDataResponse);
						if (cacheDrawable == null) {
							ThemeImageLoader themeImageLoader = new ThemeImageLoader(
									context,
									imageView, quickAccessDecoData.getImage_base_url(), quickAccessImageDataResponse, true, drawableCache);
							themeImageLoader.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
						} else {
							imageView.setImageDrawable(cacheDrawable);
						}
					}
				} else {
					// An item without deco data shows the default icon and starts no load.
					imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.floating_default_icon_normal));
				}
				// When showBadge is false, the hot and new marks are not touched here.
				if (showBadge) {
					if (icon.isHot()) {
						floatingItemIconView.findViewById(R.id.hot_mark).setVisibility(View.VISIBLE);
					} else {
						floatingItemIconView.findViewById(R.id.hot_mark).setVisibility(View.INVISIBLE);
					}
					if (icon.isNew()) {
						floatingItemIconView.findViewById(R.id.new_mark).setVisibility(View.VISIBLE);
					} else {
						floatingItemIconView.findViewById(R.id.new_mark).setVisibility(View.INVISIBLE);
					}
				}
				// The selected state and the check mark are always set together, so both follow
				// the item's checked flag.
				if (icon.isChecked()) {
					floatingItemIconView.setSelected(true);
					floatingItemIconView.findViewById(R.id.check).setVisibility(View.VISIBLE);
				} else {
					floatingItemIconView.setSelected(false);
					floatingItemIconView.findViewById(R.id.check).setVisibility(View.INVISIBLE);
				}
				floatingItemIconView.setEnabled(true);
				// The tag is how the shared click listener learns which theme was tapped.
				floatingItemIconView.setTag(icon);
				floatingItemIconView.setOnClickListener(onClickListener);
			} else {
				// Empty cells lose their listener, selection and every mark, so they cannot be
				// tapped or show stale state.
				floatingItemIconView.setOnClickListener(null);
				floatingItemIconView.setEnabled(false);
				floatingItemIconView.setSelected(false);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.floating_img_icon_null));
				floatingItemIconView.findViewById(R.id.check).setVisibility(View.INVISIBLE);
				floatingItemIconView.findViewById(R.id.new_mark).setVisibility(View.INVISIBLE);
				floatingItemIconView.findViewById(R.id.hot_mark).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public int getItemLayoutResId() {
		return R.layout.floating_theme_icons_row;
	}
	
	/**
	 * Size of the full list passed in; only the first four entries are bound to cells.
	 */
	public int getItemCount() {
		return floatingItemIconList.size();
	}
	
	public List<FloatingListThemeItem> getThemeItems() {
		return floatingItemIconList;
	}
}
