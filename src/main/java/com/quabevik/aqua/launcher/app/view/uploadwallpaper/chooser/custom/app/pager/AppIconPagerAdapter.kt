/*
 * Supplies the two pages of an icon-editing pager for one target id. Position 0 builds a
 * DeviceIconChooserFragment and position 1 an AppChangerFragment, each given that same id under a
 * different argument key. Tab titles come from the caller's titleProvider, which turns a string
 * resource id into text. Positions outside 0..1 get a null title and a blank Fragment.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.changer.AppChangerFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.device.DeviceIconChooserFragment
import com.quabevik.aqua.launcher.buzzhome.R
import app.util3.CommonUtils2

internal class AppIconPagerAdapter(manager: FragmentManager,
                                   private val titleProvider: (Int) -> String,
                                   private val targetId: Int)
    : FragmentStatePagerAdapter(manager, 0) {

    override fun getCount(): Int {
        // Must agree with the positions that getPageTitle and getItem handle.
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> titleProvider.invoke(R.string.tab_icon_image)
            1 -> titleProvider.invoke(R.string.tab_app_changer)
            else -> null
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> DeviceIconChooserFragment().apply {
                arguments = CommonUtils2.pairsToBundle("target" to targetId)
            }
            1 -> AppChangerFragment().apply {
                arguments = CommonUtils2.pairsToBundle("app_id" to targetId)
            }
            else -> Fragment()
        }
    }

}
