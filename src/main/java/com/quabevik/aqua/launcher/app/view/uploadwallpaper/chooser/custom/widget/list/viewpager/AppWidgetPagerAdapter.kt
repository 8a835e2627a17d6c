/*
 * Supplies the two pages of the widget chooser's pager: one `AppWidgetListFragment` per position,
 * built for the same widget type but with `useOriginal` off or on. Tab titles come from string
 * resource ids passed through `titleProvider`, so the caller chooses how ids become text.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListFragment
import com.quabevik.aqua.launcher.buzzhome.R

internal class AppWidgetPagerAdapter(
        manager: FragmentManager,
        private val type: String,
        private val titleProvider: (Int) -> String,
) : FragmentPagerAdapter(manager) {

    override fun getPageTitle(position: Int): CharSequence? {
        // Only positions 0 and 1 have titles; any other position gets null.
        return when (position) {
            POSITION_LIST -> titleProvider(R.string.title_tab_widget_changer_pager_list)
            POSITION_ORIGINAL -> titleProvider(R.string.title_tab_widget_changer_pager_original)
            else -> null
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Both pages share `type` and differ only in `useOriginal`, false for the list tab and
            // true for the original tab.
            POSITION_LIST -> AppWidgetListFragment.newInstance(type, useOriginal = false)
            POSITION_ORIGINAL -> AppWidgetListFragment.newInstance(type, useOriginal = true)
            else -> Fragment()
        }
    }

    override fun getCount(): Int = POSITION_MAX

    companion object {
        const val POSITION_LIST = 0
        const val POSITION_ORIGINAL = 1
        /**
         * Page count, one past the last position, so it must change if a position is added.
         */
        const val POSITION_MAX = 2
    }
}
