/*
 * Shows the drawer as a RecyclerView with two leading rows, a header and a subhead, followed by
 * one icon cell per entry in items. The header holds a one-row grid of frequently used apps whose
 * width follows getGridColumnCount. bindHeader adds or removes icon views to match that width,
 * then fills them from frequentApps. Click and long-click handlers are attached, with this
 * adapter, when holders are created, not when they are bound. Items added to newItems fade in once
 * with a staggered delay set by animationBaseCount.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import app.folder.FolderIconDrawable
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.appwidget.view.ViewClickDispatcher
import com.quabevik.aqua.launcher.app.LongClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.FixedGridLayout
import com.quabevik.aqua.launcher.view.IconLabelView

class AppsRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AppDrawerActionListener {
        fun onItemClick(view: View)
        fun onItemLongClick(view: View)
    }

    val inflater: LayoutInflater = LayoutInflater.from(context)

    var items = arrayListOf<AbsItem>()
    var frequentApps = arrayListOf<ApplicationItem>()
    val newItems = arrayListOf<AbsItem>()
    /**
     * Set to the header holder most recently created in onCreateViewHolder.
     */
    var headerHolder: HeaderViewHolder? = null

    var animationBaseCount = 0
    var listener: AppDrawerActionListener? = null

    /**
     * The two extra rows are the header and the subhead, so an empty items list still gives 2.
     */
    override fun getItemCount(): Int {
        return items.size + 2
    }

    // Position 0 is the frequently used apps header, 1 the subhead, the rest are app icons.
    override fun getItemViewType(position: Int): Int {
        // View types are 0 for the header, 2 for the subhead and 1 for icons; onCreateViewHolder
        // switches on the same numbers, and the two must stay in step.
        return when (position) {
            0 -> 0
            1 -> 2
            else -> 1
        }
    }

    override fun getItemId(position: Int): Long {
        // The header and subhead both get id 0, because getItemAt returns null for them.
        return (getItemAt(position)?.hashCode() ?: 0).toLong()
    }

    /**
     * Unlike the header path, this never sets the view VISIBLE, so a cell stays as hidden or shown
     * as its recycled view was, unless the item is null.
     */
    fun onBindViewHolder(vh: AppViewHolder, position: Int) {
        val view = vh.itemView as? IconLabelView ?: return

        val item = getItemAt(position)
        if (item == null) {
            view.visibility = View.INVISIBLE
            return
        }

        when (item) {
            is ApplicationItem -> {
                view.setIcon(item.icon)
                view.text = item.title
                view.tag = item
                view.background = null
            }

            is Folder -> {
                val drawable = FolderIconDrawable(view.getContext())
                drawable.attachFolder(item)

                view.setIcon(drawable)
                view.text = item.title
                view.tag = item
            }
        }

        if (view.visibility == View.VISIBLE) {
            view.applyDefaultIconSize()
        }

        // Stops any animation left from an earlier bind of this recycled view before deciding on a
        // new fade.
        view.clearAnimation()

        if (newItems.indexOf(item) != -1) {
            // The item is removed before the offset is computed. With animationBaseCount 3 and
            // three items pending, the delays run 50, 100 and 150 ms.
            newItems.remove(item)

            val animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_down)
            animation.startOffset = (50L * (animationBaseCount - newItems.size))
            view.startAnimation(animation)
        }
    }

    /**
     * Subhead holders have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AppViewHolder -> onBindViewHolder(holder, position)
            is HeaderViewHolder -> bindHeader(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val iconView: View
        return when (viewType) {
            0 -> {
                iconView = inflater.inflate(R.layout.frequently_used_apps_recycler_header_view, parent, false)

                // The header's starting width comes from the column count at creation time;
                // bindHeader reconciles it on later binds.
                val columnCount = getGridColumnCount()
                val headerHolder = HeaderViewHolder(iconView, columnCount, this)
                this.headerHolder = headerHolder
                headerHolder
            }

            2 -> {
                iconView = inflater.inflate(R.layout.item_app_drawer_new_subhead, parent, false)
                SubheadViewHolder(iconView)
            }

            else -> {
                iconView = inflater.inflate(R.layout.app_icon, parent, false)
                AppViewHolder(iconView, this)
            }
        }
    }

    /**
     * Makes the grid's child count equal the column count, then fills it. With 5 columns and 3
     * children, 2 icons are added. With 4 columns and 6 children, removeViews(3, 2) drops the
     * views at indices 3 and 4, which leaves 4.
     */
    fun bindHeader(vh: HeaderViewHolder?) {
        if (vh == null) return
        val grid: FixedGridLayout? = vh.grid
        if (grid == null) return

        val childCount = grid.childCount

        if (getGridColumnCount() < childCount) {
            grid.removeViews(getGridColumnCount() - 1, childCount - getGridColumnCount())
        } else if (getGridColumnCount() > childCount) {
            vh.addGridIcons(getGridColumnCount() - childCount)
        }

        grid.setGridSize(1, getGridColumnCount())

        for (i in 0 until grid.childCount) {
            val view = grid.getChildAt(i)

            // Cell i gets frequentApps[i] only while i is below both the app count and the column
            // count. Otherwise it gets null, which clears its tag, icon and text. With 2 apps and
            // 4 columns, cells 0 and 1 are filled and cells 2 and 3 are blank.
            val item = if (frequentApps.isEmpty() || i !in 0..minOf(frequentApps.size - 1, getGridColumnCount() - 1)) null else frequentApps[i]

            // Children that are not IconLabelView are skipped.
            val item1 = (view as? IconLabelView) ?: continue
            item1.tag = item
            item1.setIcon(item?.icon)
            item1.text = item?.title
            item1.invalidate()
        }
    }

    fun getItemAt(position: Int): AbsItem? {
        // Positions 0 and 1 are the header and subhead, so position p maps to items[p - 2].
        if (items.isEmpty() || position < 2)
            return null

        return items[position - 2]
    }

    fun getGridColumnCount(): Int {
        // Calls AllAppsGridColumn.findSavedColumn on every call; nothing is cached in the adapter.
        val context = inflater.context!!

        return AllAppsGridColumn.findSavedColumn(context).column
    }

    fun containsItem(item: AbsItem): Boolean {
        // Checks frequentApps only, not items.
        return this.frequentApps.contains(item)
    }

    /**
     * i is the number of columns the header grid starts with.
     */
    class HeaderViewHolder(view: View, i: Int, private val adapter: AppsRecyclerAdapter) : RecyclerView.ViewHolder(view) {
        var grid: FixedGridLayout? = null
        val inflater: LayoutInflater = LayoutInflater.from(view.context)
        /**
         * The height from the layout params, captured on the first layout pass and restored by
         * setExpanded(true); it is 0 until then.
         */
        var gridHeight: Int = 0

        init {
            val layout = view.findViewById<View>(R.id.frequently_used_app_grid) as FixedGridLayout?
            grid = layout

            if (layout != null) {
                layout.setGridSize(1, i)
                addGridIcons(i)
            }

            grid = layout

            // Runs once: it removes itself, records the laid-out height, then collapses the
            // header, so the header starts hidden.
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    gridHeight = itemView.layoutParams.height
                    setExpanded(false)
                }
            })
        }

        fun addGridIcons(number: Int) {
            for (i in 0..<number) {
                // The grid is passed so the icon gets matching layout params, but it is attached
                // only by the addView below.
                val view: View = inflater.inflate(R.layout.app_icon, grid, false)
                view.setOnClickListener(ActionClickListener(adapter, 21))
                view.setOnLongClickListener(LongClickListener(adapter, 1))
                grid?.addView(view)
            }
        }

        fun setExpanded(expanded: Boolean) {
            val visibility = if (expanded) View.VISIBLE else View.GONE
            // Returns early when the visibility already matches, so the stored height is applied
            // only on a real change: GONE with height 0, or VISIBLE with gridHeight.
            if (itemView.visibility == visibility) return
            itemView.visibility = visibility
            itemView.layoutParams.height = if (expanded) this.gridHeight else 0
        }

        companion object {
            const val viewType: Int = 0
        }
    }

    class SubheadViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class AppViewHolder(view: View, adapter: AppsRecyclerAdapter) : RecyclerView.ViewHolder(view) {
        companion object {
            const val viewType = 0
        }

        /**
         * Handlers are set once per holder and stay the same when it is rebound to another item.
         */
        init {
            view.setOnClickListener(
                ViewClickDispatcher(adapter, 26)
            )
            view.setOnLongClickListener(
                ViewLongClickHandler(adapter, 0)
            )
        }
    }
}
