/*
 * Shows two category pickers: a fixed-height grid of color categories and a two-column
 * RecyclerView of general categories. init inflates the layout and finds both grids, and the show
 * methods then attach adapters built from API responses. Taps go through ColorItemClickListener,
 * MultiClickListener and ClickDispatcher, each given this view. This view exposes categoryListener
 * and eventListener as public fields, which should be set before taps arrive.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ClickDispatcher
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse
import com.quabevik.aqua.launcher.app.MultiClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.FixedHeightGridView

class WallpaperBrowserCategoryView @JvmOverloads constructor(
    context : Context,
    attrs : AttributeSet? = null,
) : ConstraintLayout(context, attrs, 0) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    var colorGrid: FixedHeightGridView? = null
    var generalGrid: RecyclerView? = null
    var categoryListener: OnCategoryClickListener? = null
    var eventListener: (() -> Unit)? = null

    init {
        // Passing this as the root attaches the layout's children directly to this view, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.wallpaper_browser_category_navigation, this)
        colorGrid = findViewById(R.id.colorcategory_grid)
        // The nullable cast leaves generalGrid null if the layout lacks that id.
        // showGeneralCategories then does nothing.
        generalGrid = (findViewById(R.id.generalcategory_grid) as RecyclerView?)?.also {
            // Density is truncated to whole pixels. For example, 2.75 gives 2 and 1.5 gives 1,
            // while 0.75 gives 0 and removes the spacing.
            val spacing = resources.displayMetrics.density.toInt()
            // The decoration's column count of 2 matches the GridLayoutManager's span count of 2.
            it.addItemDecoration(GridSpacingDecoration(2, spacing))
            it.layoutManager = GridLayoutManager(it.context, 2)
        }

        findViewById<View>(R.id.close_button)?.setOnClickListener(ClickDispatcher(this, 20))
    }

    fun showColorCategories(response: FenrevioColorResponse.FenrevioColorListResponse) {
        // If the color grid is missing, run is skipped and the response is ignored.
        colorGrid?.run {
            adapter = FenrevioColorAdapter(this@WallpaperBrowserCategoryView.context, response)
            onItemClickListener = ColorItemClickListener(response, this@WallpaperBrowserCategoryView)
        }
    }

    fun showGeneralCategories(response: HBCategoryResponse.HBCategoryListResponse) {
        generalGrid?.run {
            adapter = CategoryListAdapter(
                this@WallpaperBrowserCategoryView.context,
                response,
                MultiClickListener(this@WallpaperBrowserCategoryView, response, 16)
            )
        }
    }

    /**
     * This has the same effect as assigning categoryListener directly, and a later call replaces
     * an earlier listener.
     */
    fun setOnCategoryViewListener(listener: OnCategoryClickListener) {
        this.categoryListener = listener
    }

    fun setOnEventViewListener(listener: () -> Unit) {
        this.eventListener = listener
    }

    interface OnCategoryClickListener {
        fun onColorCategoryClick(response: FenrevioColorResponse)
        fun onGeneralCategoryClick(response: HBCategoryResponse)
    }
}
