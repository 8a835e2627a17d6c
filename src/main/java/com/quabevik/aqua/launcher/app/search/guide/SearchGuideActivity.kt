/*
 * Shows a scrollable how-to page built from the SearchGuideContents entries and reports how far
 * the user scrolled. onCreate logs the screen, sets up the action bar and toolbar, adds one row
 * per entry and posts a task to the scroll view. onStop stores a nonzero scroll offset and logs
 * one bucketed scroll percentage.
 */
package com.quabevik.aqua.launcher.app.search.guide

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.MultiClickListener
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.customlog.BrowserIntentHelper
import jp.co.weltalin.android.saloon.util.SearchUtil
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import ui.searchguide.SearchGuideLayout
import app.support.CommonUtils2
import app.quasalio.UltTracker

/**
 * 検索の使いかたページ
 */
class SearchGuideActivity : BaseActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    val posBehavior: CommonUtils2 = CommonUtils2()
    lateinit var logger: BrowserIntentHelper
    lateinit var sizeHelper: SearchUtil.SearchParams
    /**
     * Nullable because only onCreate assigns it; onStop reads it through safe calls.
     */
    var scrollView: ScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenName.SEARCH_GUIDE.sendLog()
        setContentView(R.layout.activity_search_guide)
        val toolbar = findViewById<Toolbar>(jp.co.weltalin.android.customlog.R.id.toolbar)
        val actionbarLayout = findViewById<BuzzActionBarLayout>(R.id.actionbar_layout)
        actionbarLayout.setTitle(getString(R.string.search_guide_label))
        actionbarLayout.setOnBackButtonListener(ActionClickListener(this, 13))
        setupToolbar(toolbar)
        logger = BrowserIntentHelper(this, 1)
        sizeHelper = SearchUtil.SearchParams()
        val mainLayout = findViewById<LinearLayout>(R.id.main_layout)
        scrollView = findViewById<ScrollView>(R.id.scroll)
        // Entries appear in enum declaration order, and each gets its own layout filled from that
        // entry's resource ids.
        for (contents in SearchGuideContents.values()) {
            val layout = SearchGuideLayout(this, null)
            layout.setNumber(contents.number)
            layout.setTitle(contents.title)
            layout.setImage(contents.image)
            layout.setText(contents.text)
            layout.setQuery(contents.query)
            // The listener is built with this row's layout, so each button is tied to its own
            // entry.
            layout.findViewById<Button>(jp.co.weltalin.android.customlog.R.id.search_button).setOnClickListener(MultiClickListener(this,
                    layout, 3))
            mainLayout.addView(layout)
        }
        // Posted so the task runs later on the UI thread rather than inside onCreate.
        scrollView?.post(androidx.room.s_2(this, 15))
    }

    override fun onStop() {
        super.onStop()
        val position = scrollView?.scrollY
        // A zero offset is not written, so scrolling back to the top keeps the previously stored
        // position.
        position?.takeIf { it > 0 }?.let {
            LauncherPrefsKeys.SEARCH_GUIDE_SCROLL_POSITION.setValue(this, it)
        }
        val scrollY = scrollView?.scrollY
        val contentHeight = scrollView?.getChildAt(0)?.height
        val viewportHeight = scrollView?.height
        // Requires the content to be taller than the viewport, which keeps the divisor above zero.
        if (scrollY != null && contentHeight != null && viewportHeight != null && contentHeight > viewportHeight) {
            // This is the offset as a percent of the scrollable range, using integer division.
            // With content 3000, viewport 1000 and scrollY 1000, 1000*100/2000 = 50, giving
            // SCROLL_2. A result of 25 or below gives SCROLL_1, and anything above 100 gives the
            // string "null".
            val percentageString = when (val percentage = scrollY * 100 / (contentHeight - viewportHeight)) {
                in Int.MIN_VALUE..25 -> UltConst.Slk.SCROLL_1.value
                in 26..50 -> UltConst.Slk.SCROLL_2.value
                in 51..75 -> UltConst.Slk.SCROLL_3.value
                in 76..100 -> UltConst.Slk.SCROLL_4.value
                else -> "null"
            }
            UltTracker.logEventKey(this, UltConst.PageType.SEARCH_GUIDE, UltConst.EventName.SCROLL, UltConst.Key.PERCENT, percentageString)
        }
    }
}
