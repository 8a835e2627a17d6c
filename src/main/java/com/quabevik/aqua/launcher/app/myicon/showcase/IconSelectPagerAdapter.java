package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;

import java.util.List;

/**
 * Pages for choosing an item's icon: the icons recommended for its app (when enabled), the stored
 * icons and the gallery. The recommended tab carries the "new" mark.
 */
public class IconSelectPagerAdapter extends IconPagerAdapter {
    public IconSelectPagerAdapter(Context context, FragmentManager fm, List<UsedIcon> usedIcons, SelectedIcon selectedRecommendIcon, String originAppTitle, boolean enableRecommendedTab) {
        super(context, fm, usedIcons, selectedRecommendIcon, originAppTitle);
        // The recommended page needs the app's selected icon to ask for recommendations.
        if (enableRecommendedTab && selectedRecommendIcon != null) {
            addRecommendPage();
            newMarkTabIndex = recommendPageIndex;
        }
        addLocalIconPage();
        addGalleryPage();
    }
}
