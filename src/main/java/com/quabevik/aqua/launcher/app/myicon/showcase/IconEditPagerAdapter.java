package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;

import java.util.List;

/**
 * Pages for editing an app's icon: the icons recommended for the app (when its selected icon is
 * known), whose tab carries the "new" mark, and the gallery.
 */
public class IconEditPagerAdapter extends IconPagerAdapter {
    public IconEditPagerAdapter(Context context, FragmentManager fm, List<UsedIcon> usedIcons, SelectedIcon selectedRecommendIcon, String originAppTitle) {
        super(context, fm, usedIcons, selectedRecommendIcon, originAppTitle);
        if (selectedRecommendIcon != null) {
            addRecommendPage();
            newMarkTabIndex = recommendPageIndex;
        }
        addGalleryPage();
    }
}
