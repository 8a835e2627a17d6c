package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quabevik.aqua.launcher.buzzhome.R
import app.material.AppIconFragment
import app.widget.chooser.AppWidgetChooserFragment

/**
 * Supplies the editor's two pages, app icons at position 0 and the widget chooser at position 1,
 * with their tab titles; BEHAVIOR_SET_USER_VISIBLE_HINT signals the visible page through
 * setUserVisibleHint.
 */
class CustomEditorPagerAdapter(manager: FragmentManager, private val titleProvider: (Int) -> String)
    : FragmentPagerAdapter(manager, BEHAVIOR_SET_USER_VISIBLE_HINT){

    override fun getPageTitle(position: Int): CharSequence? {
        // Every position other than 0 gets the widget title.
        return titleProvider.invoke(if (position == 0) R.string.title_tab_app_and_icon else R.string.title_tab_widget)

    }

    override fun getItem(position: Int): Fragment {
        return when (position){
            0 -> {
                AppIconFragment()
            }
            1-> {
                AppWidgetChooserFragment()
            }
            else -> {
                Fragment()
            }
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
