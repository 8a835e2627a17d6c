/*
 * Supplies the widget screen's pager tabs. getItem builds a new fragment for a position: three
 * ServiceListFragments that differ only by a widget type argument, then a picker fragment and a
 * list fragment. instantiateItem records a weak reference to whichever fragment the pager actually
 * shows. trackTab logs analytics views and clicks as tabs are selected and remembers the current
 * page. The page count is 5 with the create tab and 4 without, so position 4 is reachable only
 * when withCreateTab is true.
 */
package com.quabevik.appwidget

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.quasalio.UltTracker
import app.quasalio.WidgetPageLinks
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst
import java.lang.ref.WeakReference

class WidgetTabAdapter(private val context: Context, fragmentManager: FragmentManager, withCreateTab: Boolean) :
    FragmentPagerAdapter(fragmentManager) {

    private val pageCount = if (withCreateTab) 5 else 4
    /**
     * Weak references keep the adapter from holding fragments alive. Entries are never removed, so
     * a lookup can find a cleared reference and must check for null.
     */
    val fragmentRefs = SparseArray<WeakReference<Fragment>>()
    @JvmField
    val tracker = WidgetPageLinks(context)
    /**
     * Updated only by trackTab, not by paging or instantiation.
     */
    @JvmField var currentPage: Int = 0

    override fun getCount(): Int {
        return pageCount
    }

    fun trackTab(position: Int) {
        currentPage = position
        // Position 4 and any other value log nothing; only currentPage changes.
        when (position) {
            // Clears the sender for the tracker's page type, logs a view with the clock links,
            // then logs a TAB click tagged CLOCK.
            0 -> {
                val pageType = WidgetPageLinks.pageType
                UltTracker.clearSender(pageType)
                UltTracker.logView(tracker.context, pageType, tracker.clockLinks)
                UltTracker.logClickWithDefaults(
                    tracker.context,
                    UltConst.PageType.WIDGET_KISEKAE,
                    UltConst.Sec.TAB,
                    UltConst.Slk.CLOCK
                )
            }

            1 -> {
                val pageType = WidgetPageLinks.pageType
                UltTracker.clearSender(pageType)
                UltTracker.logView(tracker.context, pageType, tracker.batteryLinks)
                UltTracker.logClickWithDefaults(
                    tracker.context,
                    UltConst.PageType.WIDGET_KISEKAE,
                    UltConst.Sec.TAB,
                    UltConst.Slk.BATTERY
                )
            }

            // The search tab logs only the click, with no sender reset and no view.
            2 ->
                UltTracker.logClickWithDefaults(
                    tracker.context,
                    UltConst.PageType.WIDGET_KISEKAE,
                    UltConst.Sec.TAB,
                    UltConst.Slk.SEARCH
                )

            // Resets and logs views for two page types: the tracker's page type with mainLinks,
            // and WIDGET_KISEKAE with originalLinks. It then logs the ORIGINAL tab click.
            3 -> {
                val ultTracker = UltTracker
                val widgetId = WidgetPageLinks.pageType
                UltTracker.clearSender(widgetId)
                val homeId = UltConst.PageType.WIDGET_KISEKAE
                UltTracker.clearSender(homeId)
                ultTracker.logView(tracker.context, widgetId, tracker.mainLinks)
                ultTracker.logView(tracker.context, homeId, tracker.originalLinks)
                UltTracker.logClickWithDefaults(
                    tracker.context,
                    UltConst.PageType.WIDGET_KISEKAE,
                    UltConst.Sec.TAB,
                    UltConst.Slk.ORIGINAL
                )
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getText(R.string.widget_tab_name_clock)
            1 -> context.getText(R.string.widget_tab_name_battery)
            2 -> context.getText(R.string.widget_tab_name_search)
            3 -> context.getText(R.string.widget_tab_name_create_new)
            4 -> context.getText(R.string.widget_tab_name_temp)
            else -> null
        }
    }

    /**
     * FragmentPagerAdapter returns an existing fragment from the FragmentManager when one is
     * already attached for this position. The stored reference can therefore point to a restored
     * fragment rather than one made by getItem.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        with(super.instantiateItem(container, position) as Fragment) {
            fragmentRefs.put(position, WeakReference(this))
            return this
        }
    }

    /**
     * The pager calls this only when no fragment exists yet for the position. Out-of-range
     * positions get an empty Fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val bundle = Bundle().apply {
                    putString("key_widget_type", "CLOCK")
                }
                Fragment.instantiate(context, ServiceListFragment::class.java.name, bundle)
            }
            1 -> {
                val bundle = Bundle().apply {
                    putString("key_widget_type", "BATTERY")
                }
                Fragment.instantiate(context, ServiceListFragment::class.java.name, bundle)
            }
            2 -> {
                val bundle = Bundle().apply {
                    putString("key_widget_type", "SEARCH")
                }
                Fragment.instantiate(context, ServiceListFragment::class.java.name, bundle)
            }
            3 -> {
                Fragment.instantiate(context, WidgetPickerFragment::class.java.name, null)
            }
            4 -> {
                Fragment.instantiate(context, WidgetListFragment::class.java.name, null)
            }
            else -> Fragment()
        }
    }
}
