/*
 * Hosts a three-page pager of icon style settings with a tab indicator. iconStyleView must be set
 * before onViewCreated, because the pager adapter is built only when it is non-null. On each page
 * change, onPageSelected first runs the hook for the page being left, then logs a tracking click
 * for the new page, and finally records that page in currentPage.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst
import oneshot.SingleUseValue
import app.quasalio.UltTracker
import app.viewmodel.ProgressViewModel

class IconStyleFragment : Fragment(), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * Compared with currentPage to find when the user leaves the first page.
         */
        const val FIRST_PAGE = 0
    }

    var viewPager: CustomViewPager? = null
    /**
     * Starts at 0 to match the pager's first item, and changes only in onPageSelected.
     */
    var currentPage = 0
    var iconStyleView: IconStyleView? = null
    var onLeaveFirstPage: (() -> Unit)? = null
    /**
     * When the user leaves page 2, its mutableDialog gets a new event.
     */
    var viewModel: ProgressViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_icon_style_page_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPager = view.findViewById<CustomViewPager>(R.id.icon_style_pager)?.apply {
            addOnPageChangeListener(this@IconStyleFragment)
            setTouchIntercept(2)
        }

        val indicator = view.findViewById<ViewPagerIndicator>(R.id.icon_style_indicator)?.apply {
            setTitleStyle(R.layout.icon_style_pager_tab_indicator, true)
            setViewPager(this@IconStyleFragment.viewPager)
            setIndicatorColor(ContextCompat.getColor(this.context, R.color.orange_eb7319))

            // Posted to the indicator's message queue, so it runs after this setup has finished.
            post(SeparatorRunnable(this, 1))
        }

        // Without iconStyleView no adapter is set, and the pager stays empty.
        val adapter = iconStyleView?.let { IconStylePagerAdapter(view.context, childFragmentManager, it, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) }
        if (adapter != null) {
            viewPager?.apply {
                setIndicatorPagerListener(indicator?.pagerListener)
                // With three pages, a limit of 3 keeps every page fragment attached, while the
                // behavior flag resumes only the current one.
                setOffscreenPageLimit(3)
                setAdapter(adapter)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // currentPage still holds the page that is being left
        when (currentPage) {
            FIRST_PAGE -> {
                onLeaveFirstPage?.invoke()
            }
            2 -> {
                viewModel?.run {
                    // A new SingleUseValue is made each time, so observers see a fresh event on
                    // every exit from page 2.
                    mutableDialog.value = SingleUseValue(Unit)
                }
            }
        }

        // Tracking is skipped when the fragment is detached and context is null.
        context?.let {
            when (position) {
                0 -> UltTracker.logClickWithDefaults(it, UltConst.PageType.BUZZMENU, UltConst.Sec.M_ITEM, UltConst.Slk.ICON_FRAME)
                1 -> UltTracker.logClickWithDefaults(it, UltConst.PageType.BUZZMENU, UltConst.Sec.M_ITEM, UltConst.Slk.ICON_DESIGN)
                2 -> UltTracker.logClickWithDefaults(it, UltConst.PageType.BUZZMENU, UltConst.Sec.M_ITEM, UltConst.Slk.ICON_LABEL)
            }
        }

        // This must come last so the branch above still sees the old page. For example, going from
        // 2 to 0 fires the dialog event, logs ICON_FRAME, and then sets currentPage to 0.
        currentPage = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
