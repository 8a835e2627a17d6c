/*
 * Pages the icon-edit screen as five tabs: icon list, download history, bookmarks, gallery and
 * scale mode. Titles and fragments are both chosen by position 0 to 4. Each new fragment receives
 * the same AbsItem through a property set after construction, and gets an empty arguments bundle.
 * Every created fragment is recorded in the base class's registeredFragments under its position.
 */
package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quabevik.aqua.launcher.app.iconedit.IconBookmarkFragment
import com.quabevik.aqua.launcher.app.iconedit.IconDownloadedFragment
import com.quabevik.aqua.launcher.app.iconedit.IconListFragment
import com.quabevik.aqua.launcher.app.iconedit.IconResizeFragment
import com.quabevik.aqua.launcher.app.iconedit.LocalItemGalleryFragment
import com.quabevik.aqua.launcher.app.myicon.UsedIcon
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem

class IconEditPagerAdapter(
    context: Context,
    fm: FragmentManager,
    mList: List<UsedIcon>,
    val item: AbsItem,
) : IconEditPagerAdapterBase(context, fm, mList) {

    var selectedPosition: Int = -1

    /**
     * Positions outside 0 to 4 have no title.
     */
    override fun getPageTitle(position: Int): CharSequence? = when (position) {
        0 -> context.getString(R.string.icon_edit_list_of_icon_page)
        1 -> context.getString(R.string.icon_edit_download_history_page)
        2 -> context.getString(R.string.icon_edit_tab_title_buzz)
        3 -> context.getString(R.string.icon_edit_gallery_page)
        4 -> context.getString(R.string.item_edit_icon_scale_mode)
        else -> null
    }

    /**
     * The item is passed by property rather than through args, which stays an empty Bundle.
     */
    override fun getItem(position: Int): Fragment {
        val args = Bundle()

        val fragment = when (position) {
            0 -> IconListFragment().apply {
                this.item = this@IconEditPagerAdapter.item
            }
            1 -> IconDownloadedFragment().apply {
                this.targetItem = this@IconEditPagerAdapter.item
            }
            2 -> IconBookmarkFragment().apply {
                this.targetItem = this@IconEditPagerAdapter.item
            }
            3 -> LocalItemGalleryFragment().apply {
                this.item = this@IconEditPagerAdapter.item
            }
            4 -> IconResizeFragment().apply {
                this.item = this@IconEditPagerAdapter.item
            }

            else -> IconDownloadedFragment().apply {
                this.targetItem = this@IconEditPagerAdapter.item
            }
        }
        with(fragment) {
            setArguments(args)
        }

        // Records the fragment under its page position in the base class's registeredFragments.
        registeredFragments.put(position, fragment)

        return fragment
    }

    /**
     * Must stay in step with the five branches in getPageTitle and getItem.
     */
    override fun getCount(): Int = 5
}
