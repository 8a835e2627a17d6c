package tabs;

import android.graphics.drawable.Drawable;

/**
 * A pager adapter that also has an icon per page. ViewPagerIndicator puts it above the tab title.
 */
public interface TabIconProvider {
    Drawable getTabIcon(int position);
}
