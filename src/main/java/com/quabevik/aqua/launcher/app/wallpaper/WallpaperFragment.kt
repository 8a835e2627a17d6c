/*
 * Hosts the wallpaper browser as a tabbed pager. onViewCreated inflates the layout, configures the
 * pager, binds the tab indicator to it and installs a WallpaperBrowseMainPagerAdapter built on the
 * child fragment manager. Page selections are forwarded to the hosting activity when it implements
 * WallpaperPageListener. Other screen code reaches the visible list page through
 * getCurrentPageIndex and getFragmentAt, which give results only after onViewCreated has set the
 * pager.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator

class WallpaperFragment : Fragment(), ViewPager.OnPageChangeListener {

    private var pager: CustomViewPager? = null
    private var newMarkView: View? = null
    private var pageListener: WallpaperPageListener? = null

    /**
     * onActivityCreated runs after onViewCreated, so pageListener is still null during view setup
     * and any page selection fired then is not forwarded.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? WallpaperPageListener)?.apply {
            pageListener = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_wallpaper_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pager = view.findViewById<CustomViewPager>(R.id.wallpaper_pager)?.apply {
            setTouchIntercept(ViewPager.SCROLL_STATE_IDLE)
            currentItem = 0
            pageMargin = this@WallpaperFragment.resources.getDimensionPixelSize(R.dimen.wallpaper_browse_pager_page_margin)
            setPageMarginDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.gray_e6e6e6)))
            addOnPageChangeListener(this@WallpaperFragment)
        }

        val indicator = view.findViewById<ViewPagerIndicator>(R.id.wallpaper_indicator)?.apply {
            setTitleStyle(R.layout.wallpaper_browse_pager_tab_indicator, true)
            setViewPager(pager)
            setIndicatorResource(R.drawable.tab_indicator_icon)
        }

        val adapter = WallpaperBrowseMainPagerAdapter(requireContext(), childFragmentManager)
        pager?.apply {
            // Passes the indicator's own pager listener to the pager, or null when the indicator
            // view is missing.
            setIndicatorPagerListener(indicator?.pagerListener)
            // Keeps up to four pages on each side of the current one instantiated, so their list
            // fragments persist while swiping.
            offscreenPageLimit = 4
            this.adapter = adapter
        }

        // the "new" mark sits on the fourth tab
        newMarkView = indicator?.getTabView(3)?.findViewById(R.id.ws_edit_tab_new_mark)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        pageListener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    fun setNewMarkVisible(visible: Boolean) {
        newMarkView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * -1 means the view has not been created yet, and getFragmentAt treats it as no page.
     */
    fun getCurrentPageIndex() = pager?.currentItem ?: -1

    fun runOnCurrentFragment(action: (WallpaperListFragment) -> Unit) {
        // Does nothing when no fragment is found for the current page.
        getFragmentAt(getCurrentPageIndex())?.run {
            action(this)
        }
    }

    /**
     * Returns null for -1, for a non-WallpaperBrowseMainPagerAdapter, for a cleared reference, or for a
     * fragment of another type.
     */
    fun getFragmentAt(index: Int): WallpaperListFragment? {
        if (index == -1) {
            return null
        }
        return (pager?.adapter as? WallpaperBrowseMainPagerAdapter)?.getRegisteredFragment(index) as? WallpaperListFragment
    }

    fun selectFirstPage() {
        // Scrolls back to the first tab with animation.
        pager?.setCurrentItem(0, true)
    }
}
