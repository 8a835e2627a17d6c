/*
 * Builds the pages of a pack picker from a list of page loaders. Each page inflates a layout and
 * hands its RecyclerView to a FenrevioGrid. Taps are forwarded to the listener together with the
 * group's board id. The adapter also listens for page changes and logs the 1-based index of each
 * selected tab. A page's grid is attached to its loader while the page exists and is cleared when
 * the page is destroyed.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class ViewPagerAdapter(
    private val context: Context,
    val pageInfoList: List<FenrevioPageLoader>,
    private val listener: FenrevioSelectListener
) : PagerAdapter(), ViewPager.OnPageChangeListener {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * instantiateItem returns the inflated view itself as the page key, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.fenrevio_select_view_page, container, false)
        val info = pageInfoList[position]
        val rv = view.findViewById<RecyclerView>(R.id.fenrevio_list)
        // The grid stays on the loader until destroyItem sets it back to null.
        info.view = FenrevioGrid(rv, info, { fenrevio: FenrevioEntry, index: Int ->
            listener.onFenrevioSelected(fenrevio, info.group.boardId, index)
        }, listener::onScrolled)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        pageInfoList[position].view = null
    }

    override fun getCount(): Int = pageInfoList.size

    override fun getPageTitle(position: Int): CharSequence? =
        pageInfoList[position].group.displayName

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Positions are logged from 1, so the first tab logs "1".
        UltTracker.logClickCustom(
            context,
            PageType.DEFAULT_FENREVIO_LIST,
            Sec.TAB,
            Slk.LIST_TAB,
            hashMapOf(Key.POSITION.value to (position + 1).toString())
        )
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    companion object {
        /**
         * The three-column picker's form: one page a group of [state], each starting on its first
         * page of packs; a tapped pack is reported with its group's board id as a number.
         */
        fun create(context: Context, state: WizardState, onSelected: (FenrevioEntry, Long, Int) -> Unit): ViewPagerAdapter {
            // Each loader starts loading its first page right away with a null argument, before
            // instantiateItem attaches a grid.
            val pages = state.categoryGroups.orEmpty().map { FenrevioPageLoader(it, ArrayList()).apply { loadPage(null) } }
            return ViewPagerAdapter(context, pages, object : FenrevioSelectListener {
                // This form ignores readiness and scrolling.
                override fun onAdaptersReady(adapter: ViewPagerAdapter?) {}
                override fun onScrolled(dx: Int) {}
                // The board id arrives as a string, and one that isn't a number becomes 0: "42"
                // gives 42L and "abc" gives 0L.
                override fun onFenrevioSelected(entry: FenrevioEntry, groupTitle: String, position: Int) =
                    onSelected(entry, groupTitle.toLongOrNull() ?: 0L, position)
            })
        }
    }
}
