/*
 * Builds the wizard screen where a fenrevio is picked: a tabbed pager of packs, an optional
 * referrer coach overlay, and a preview panel with a paged strip of screenshots. A pick, either
 * from the pager adapter's callback or from the coach preview, goes through
 * onFenrevioListItemSelected. That method records the entry, shows the preview and starts one
 * ScreenshotLoader per screenshot URL. Each loader adds itself to the shared screenshotLoaders
 * list and removes itself when done, so onBackPressed can cancel the ones still pending when the
 * preview closes. Confirming in the preview hands the chosen entry to BrineLorActivity through
 * PreviewClickListener.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import app.cache.SystemUtil
import app.quasalio.UltTracker

import com.quabevik.aqua.launcher.app.effect.DesktopTransitionTypes
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.PagedView
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator

import java.util.Collections

import jp.co.weltalin.android.saloon.DefaultHomeSettingSuggestionDialogController
import jp.co.weltalin.android.ult.UltConst

/**
 * There is no (Context, AttributeSet) constructor, so this view cannot be inflated from XML; the
 * lint warning for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class FenrevioSelectView3Columns(context: Context, model: WizardState, private val selectedListener: FenrevioSelectionCallback) : FrameLayout(context), ClearableView {

    val view = this

    private val pagerAdapter: ViewPagerAdapter
    /**
     * Loaders not yet finished. A ScreenshotLoader adds itself here on execute and removes itself
     * from a worker thread, which is why the list is synchronized. Iteration must hold the list's
     * lock, as cancelLoaders does.
     */
    private val screenshotLoaders = Collections.synchronizedList(mutableListOf<ScreenshotLoader>())
    private var selectedIndex: Int = 0
    /**
     * Null until a pack is opened; it is the entry handed to the activity when the preview is
     * confirmed.
     */
    private var selectedEntry: FenrevioEntry? = null
    /**
     * Screenshot width in pixels, at 70% of the screen width. For example, a 1080 px wide display
     * gives (1080 * 0.7).toInt() = 756, and every loader asks for bitmaps at this width.
     */
    private val previewWidth = (context.resources.displayMetrics.widthPixels * SCREENSHOT_WIDTH_RATIO).toInt()
    private val previewInfoView: View
    /**
     * Read once from the layout params, so this is the height declared in the layout, not a
     * measured one; onLayout places the arrows and pages above this bar.
     */
    private val previewInfoHeight: Int
    private val previewView: View
    private val pagedView: PagedView
    /**
     * Declared nullable, so every use goes through ?. and is skipped if the arrows are absent.
     */
    private val arrowsContainer: ViewGroup?
    val coachGroup: View
    private val coachTitleReferrer: View
    private val coachReferrerFenrevio: View
    private val coachPreviewReferrerFenrevio: View
    private val screenshotImage: DefaultFenrevioView

    init {
        LayoutInflater.from(context).inflate(R.layout.fenrevio_select_view_3_columns, this, true)

        previewInfoView = findViewById(R.id.fenrevio_preview_info)
        previewInfoHeight = previewInfoView.layoutParams.height

        previewView = findViewById(R.id.fenrevio_preview)
        // Pages are drawn at the same 0.7 scale as the screenshot width, and the arrows are
        // refreshed once a scroll settles.
        pagedView = findViewById<PagedView>(R.id.fenrevio_pagedview).apply {
            layoutScale = SCREENSHOT_WIDTH_RATIO
            setScrollTransitionEffect(DesktopTransitionTypes.getEffectByType(5))
            addOnPageChangeListener(object : PagedView.OnPageSwitchListenerAdapter() {
                override fun onScrollEnd(pagedView: PagedView) {
                    updateArrows()
                }
            })
        }
        arrowsContainer = findViewById(R.id.arrows)
        coachGroup = findViewById(R.id.coach_group)
        // While the coach overlay is shown, it swallows all touches, so the pager and buttons
        // under it do not react.
        coachGroup.setOnTouchListener(ConsumeTouchListener)
        coachTitleReferrer = findViewById(R.id.coach_title_referrer)
        coachReferrerFenrevio = coachGroup.findViewById(R.id.coach_referrer_fenrevio)
        coachPreviewReferrerFenrevio = coachGroup.findViewById(R.id.coach_preview_referrer_fenrevio)

        screenshotImage = findViewById<DefaultFenrevioView>(R.id.screenshot_image).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setEnableOverlay(false)
        }

        coachReferrerFenrevio.findViewById<View>(R.id.coach_show_other_fenrevio_text).setOnClickListener(PreviewClickListener(CLICK_SHOW_OTHERS, this))
        findViewById<View>(R.id.fenrevio_preview_cancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.fenrevio_preview_ok).setOnClickListener(PreviewClickListener(CLICK_PREVIEW_OK, this))
        findViewById<View>(R.id.default_fenrevio_skip).setOnClickListener(PreviewClickListener(CLICK_SKIP, this))

        val itemDto = model.fenrevioEntry
        // When the model carries a referrer entry, the coach overlay is shown for it. Tapping its
        // preview selects that entry with category and position -1, which takes the no-category
        // branch of the tracking event.
        itemDto?.run {
            coachGroup.visibility = View.VISIBLE
            coachReferrerFenrevio.visibility = View.VISIBLE
            screenshotImage.visibility = View.VISIBLE
            coachTitleReferrer.visibility = View.VISIBLE
            coachPreviewReferrerFenrevio.setOnClickListener {
                UltTracker.sendClick(context, UltConst.PageType.DEFAULT_FENREVIO_PREVIEW, UltConst.Sec.REFERRER, UltConst.Slk.OK)
                onFenrevioListItemSelected(itemDto, -1, -1)
            }
            // Only the first screenshot is loaded for the coach. The url is set before the loader
            // starts because the loader drops its result when the view's url differs from its own.
            if (screenshotUrls.isNotEmpty()) {
                val screenshotUrl = screenshotUrls[0]
                screenshotImage.url = screenshotUrl
                ScreenshotLoader(screenshotUrl, screenshotImage, previewWidth, screenshotLoaders).execute()
            }
        }

        val viewPager = findViewById<CustomViewPager>(R.id.view_pager)
        val indicator = findViewById<ViewPagerIndicator>(R.id.view_pager_indicator).apply {
            setTitleStyle(R.layout.default_tab_indicator, false)
            setViewPager(viewPager)
            setIndicatorResource(R.drawable.tab_indicator_icon)
            viewPager.setIndicatorPagerListener(pagerListener)
            viewPager.setTouchIntercept(0)
        }
        // The adapter reports a tap with the pack's category id and its position in that category,
        // and both are passed on unchanged.
        pagerAdapter = ViewPagerAdapter.create(context, model) { entry, categoryId, packIndexInCategory ->
            onFenrevioListItemSelected(entry, categoryId, packIndexInCategory)
        }
        viewPager.addOnPageChangeListener(pagerAdapter)
        viewPager.setAdapter(pagerAdapter)
        // Posted rather than run now, so the separators are set on a later pass of the UI thread,
        // after the setup above.
        indicator.post(SeparatorLineRunnable(indicator))
    }

    /**
     * The lock is held while cancelling and clearing. A loader that finishes meanwhile blocks in
     * its own remove until the lock is released, instead of changing the list during iteration.
     */
    private fun cancelLoaders() {
        synchronized(screenshotLoaders) {
            for (loader in screenshotLoaders) {
                loader.cancelLoad()
            }
            screenshotLoaders.clear()
        }
    }

    private fun onFenrevioListItemSelected(fenrevio: FenrevioEntry, categoryId: Long, packIndexInCategory: Int) {
        // A negative categoryId marks a pick from the coach preview, so only the position is
        // tracked. For example, the coach call (entry, -1, -1) sends D_H_POS = "-1" and no
        // D_H_CAT.
        if (categoryId < 0) {
            UltTracker.sendEvent(context, UltConst.PageType.DEFAULT_FENREVIO_LIST, UltConst.EventName.SELECT_DEFAULT_FENREVIO,
                hashMapOf(Pair(UltConst.Key.D_H_POS.value, packIndexInCategory.toString())))
        } else {
            UltTracker.sendEvent(context, UltConst.PageType.DEFAULT_FENREVIO_LIST, UltConst.EventName.SELECT_DEFAULT_FENREVIO,
                hashMapOf(Pair(UltConst.Key.D_H_CAT.value, categoryId.toString()), Pair(UltConst.Key.D_H_POS.value, packIndexInCategory.toString())))
        }

        selectedIndex = packIndexInCategory
        selectedEntry = fenrevio
        previewView.visibility = View.VISIBLE
        UltTracker.startPage(context, UltConst.PageType.DEFAULT_FENREVIO_PREVIEW)
        // Pages from an earlier pick are dropped, then one DefaultFenrevioView is added per URL.
        // Each view gets its url before its loader starts, so the loader's url check matches.
        pagedView.removeAllViews()
        for (fenrevioUrl in fenrevio.screenshotUrls) {
            val fenrevioView = DefaultFenrevioView(context)
            fenrevioView.setScreenShotBgResId(R.drawable.fenrevio_loading_bg)
            fenrevioView.scaleType = ImageView.ScaleType.FIT_CENTER
            fenrevioView.url = fenrevioUrl
            pagedView.addView(fenrevioView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            fenrevioView.setEnableOverlay(false)
            ScreenshotLoader(fenrevioUrl, fenrevioView, previewWidth, screenshotLoaders).execute()
        }
        // Refreshed here because the page count has just changed. With a single screenshot, page 0
        // is both the first and the last page, so both arrows hide.
        updateArrows()
    }

    fun dismissPreviews() {
        // This version's page grids (FenrevioGrid) open no popup of their own: a tapped pack opens
        // this view's preview, which is closed here as back closes it.
        onBackPressed()
    }

    private fun updateArrows() {
        // The left arrow hides on the first page and the right arrow on the last. For example,
        // with 3 pages, page 1 shows both arrows and page 2 hides the right one.
        val currentPage = pagedView.currentPage
        val pageCount = pagedView.childCount
        arrowsContainer?.findViewById<View>(R.id.arrow_left)?.visibility = if (currentPage == 0) View.INVISIBLE else View.VISIBLE
        arrowsContainer?.findViewById<View>(R.id.arrow_right)?.visibility = if (currentPage == pageCount - 1) View.INVISIBLE else View.VISIBLE
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val parentTop = 0

        val parentHeight = bottom - top
        val previewInfoHeight = previewInfoHeight
        val pageViewScale = pagedView.layoutScale
        // line the arrows up with the sides of the scaled pageview
        val arrowPadding = ((width - (width * pageViewScale)) / 2f).toInt() - resources.getDimension(R.dimen.content_menu_padding).toInt()
        // start the arrows at the vertical middle of the area above the preview info
        val arrowY = (parentHeight - (previewInfoHeight + parentTop)) / 2 + parentTop
        // For example, a width of 1000 at scale 0.7 gives (1000 - 700) / 2 = 150 px minus the menu
        // padding on each side. A height of 2000 with a 400 px info bar gives arrowY = 800.
        arrowsContainer?.setPadding(arrowPadding, arrowY, arrowPadding, 0)

        val previewInfoTop = parentTop + parentHeight - previewInfoHeight
        // pageViewY centres the scaled page height in the space above the info bar. Scaling by s
        // about pivot p moves the top to p * (1 - s), so p = pageViewY / (1 - s) puts the scaled
        // top at pageViewY. For example, with height 2000, a 400 px bar and s = 0.7: pageViewY =
        // (1600 - 1400) / 2 = 100, and the pivot is 100 / 0.3 ≈ 333.
        val pageViewY = ((previewInfoTop - (parentHeight * pageViewScale)) / 2f) + parentTop
        // to keep top aligned, if pagedView is scaled
        pagedView.pivotY = parentTop + (pageViewY / (1 - pageViewScale))

        // super runs last, so the children are placed with the padding just set.
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Returns true only when it has closed an open preview, so the caller can handle back itself
     * otherwise. Closing also ends the preview page tracking and cancels pending screenshot loads.
     */
    fun onBackPressed() = if (previewView.visibility == View.VISIBLE) {
        previewView.visibility = View.INVISIBLE
        UltTracker.endPage(UltConst.PageType.DEFAULT_FENREVIO_PREVIEW)
        cancelLoaders()
        UltTracker.sendClick(context, UltConst.PageType.DEFAULT_FENREVIO_PREVIEW, UltConst.Sec.IW_PREV, UltConst.Slk.CANCEL)
        true
    } else {
        false
    }

    /**
     * A single listener class serves three buttons, told apart by the action code it is built
     * with.
     */
    private class PreviewClickListener(val action: Int, val columns: FenrevioSelectView3Columns) : View.OnClickListener {
        val context = columns.context

        override fun onClick(v: View) {
            when (action) {
                CLICK_SKIP -> {
                    columns.selectedListener.skipFenrevioSelection()
                    UltTracker.sendClick(context, UltConst.PageType.DEFAULT_FENREVIO_LIST, UltConst.Sec.SKIP)
                }
                CLICK_PREVIEW_OK -> {
                    UltTracker.sendClick(context, UltConst.PageType.DEFAULT_FENREVIO_PREVIEW, UltConst.Sec.IW_PREV, UltConst.Slk.OK)
                    // Confirming requires the callback to be a BrineLorActivity.FenrevioCallback,
                    // because this cast throws for any other FenrevioSelectionCallback.
                    val callback = columns.selectedListener as BrineLorActivity.FenrevioCallback
                    val activity = callback.activity
                    // This is the pack most recently opened in the preview, because selectedEntry
                    // is set only in onFenrevioListItemSelected.
                    activity.selectedDefaultFenrevio = columns.selectedEntry
                    activity.isFenrevioChosen = true
                    // the fenrevio is applied right away when this launcher is the default home,
                    // otherwise the default-home suggestion is shown first; coming back as the
                    // default home applies it (BrineLorActivity.onResume)
                    if (SystemUtil.isDefaultLauncher(activity)) {
                        activity.showNextStep()
                    } else {
                        activity.defaultHomeSuggestionController.showDialog(
                                DefaultHomeSettingSuggestionDialogController.DialogShowTrigger.INSTALL_WIZARD, null)
                    }
                }
                CLICK_SHOW_OTHERS -> {
                    UltTracker.sendClick(context, UltConst.PageType.DEFAULT_FENREVIO_PREVIEW, UltConst.Sec.REFERRER, UltConst.Slk.CANCEL)
                    // Fades the coach overlay out, and the end of the fade is handled by
                    // CoachHideListener.
                    columns.coachGroup.animate().alpha(0f).setListener(CoachHideListener(columns)).start()
                }
            }
        }
    }

    companion object {
        /**
         * These action codes only need to be distinct for the when in PreviewClickListener.
         */
        private const val CLICK_SKIP = 2
        private const val CLICK_PREVIEW_OK = 1
        private const val CLICK_SHOW_OTHERS = 0

        /**
         * The same ratio sets the screenshot width and pagedView's layoutScale.
         */
        private const val SCREENSHOT_WIDTH_RATIO = 0.7F
    }
}
