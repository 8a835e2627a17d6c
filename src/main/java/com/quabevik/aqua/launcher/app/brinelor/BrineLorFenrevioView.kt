/*
 * Shows the default fenrevio list and a preview of the chosen entry. One FenrevioPageLoader is
 * built per category group. When every loader has finished, PagerCallback attaches a
 * ViewPagerAdapter to the pager and indicator and reports the result through onLoaded. A tap on an
 * entry goes through PagerCallback.onFenrevioSelected into selectFenrevio, which marks wizard step
 * 2, shows the preview and loads its first screenshot off the main thread. hidePreview goes back
 * to step 1, and finishing the preview tutorial hands the selection to the activity and moves the
 * wizard on.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.quabevik.aqua.launcher.app.brinelor.view.ThemePreviewView
import com.quabevik.aqua.launcher.app.brinelor.view.TutorialStepListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator
import io.reactivex.Maybe
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import oneshot.SingleUseValue
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import app.quasalio.UltTracker
import app.brinelor.FenrevioInstallViewModel
import kotlin.math.abs

/**
 * Shows the default homepacks grouped in a pager and a preview of the selected one.
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class BrineLorFenrevioView(
    context: Context,
    brineLorModel: WizardState,
    @JvmField val callback: FenrevioSelectionCallback,
    onLoaded: (Boolean) -> Unit
) : FrameLayout(context), ClearableView {

    /**
     * Non-null only while the skip button fades in. onScrolled checks it so a second fade is never
     * started, and selectFenrevio cancels it.
     */
    private var skipButtonAnimator: ViewPropertyAnimator? = null
    /**
     * Sum of the absolute dx values passed to onScrolled. It is never reset, so once it passes
     * 10000 the first qualifying scroll after the preview closes fades the skip button back in.
     */
    private var accumulatedScroll = 0
    /**
     * Set by selectFenrevio and read when the preview tutorial finishes. While it is null,
     * THEME_ID is logged as -1 and null is stored on the activity.
     */
    private var selectedFenrevio: FenrevioEntry? = null
    /**
     * Assigned by PagerCallback.onAdaptersReady, and it stays null when no adapter could be
     * attached.
     */
    private var pagerAdapter: ViewPagerAdapter? = null
    private val themePreview : ThemePreviewView
    private val topShadow : View
    private val skipButton : View

    init {
        UltTracker.logView(
                context,
                PageType.FIRST_THEME_RETEST_BEFORE,
                LogModuleBuilder(listOf(LogModule(Sec.SKIP, Slk.OK))).logs
        )
        // Attaches the layout to this view, so it must run before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.fenrevio_select_view_3_columns, this, true)
        themePreview = findViewById(R.id.theme_preview)
        themePreview.listener = object : TutorialStepListener {
            override fun onStart() {
                // Starting the tutorial closes the preview through hidePreview, which also sets
                // step 1 and restores the normal texts.
                hidePreview()
            }

            override fun onFinish() {
                // THEME_ID is logged as -1 when no fenrevio has been selected.
                UltTracker.logClickCustom(
                        context,
                        PageType.DEFAULT_FENREVIO_PREVIEW,
                        Sec.IW_PREV,
                        Slk.OK,
                        hashMapOf(Key.THEME_ID.value to "${(selectedFenrevio?.id ?: -1L)}")
                )
                // Requires callback to be an BrineLorActivity.FenrevioCallback, or this cast
                // throws ClassCastException.
                val activity = (callback as BrineLorActivity.FenrevioCallback).activity
                // Both fields are set before showNextStep, so they are already in place when the
                // next step runs.
                activity.selectedDefaultFenrevio = selectedFenrevio
                activity.isFenrevioChosen = true
                activity.showNextStep()
            }
        }
        topShadow = findViewById(R.id.top_shadow)
        skipButton = findViewById(R.id.default_fenrevio_skip)
        skipButton.setOnClickListener {
            callback.skipFenrevioSelection()
        }

        // A default fenrevio is published once as an instant selection, and the preview switches
        // to the special title and cancel texts. hidePreview restores the normal ones. Requires
        // context to be a FragmentActivity. Published once this view is in the wizard (posted):
        // the activity hands the selection only to its current wizard view.
        brineLorModel.fenrevioEntry?.let {
            post { ViewModelProvider(context as FragmentActivity).get(FenrevioInstallViewModel::class.java)
                    .selectEvent.value = SingleUseValue(it) }
            themePreview.setTitleId(R.string.title_theme_preview_special)
            themePreview.setCancelButtonTextId(R.string.button_select_other_theme_special)
        }

        // This local shadows the constructor's callback property, so from here to the end of init,
        // callback means the PagerCallback.
        val callback = PagerCallback(onLoaded, this, context)
        val pages = ArrayList<FenrevioPageLoader>()
        // Captured by every loadPage callback. With three groups, the third completion makes
        // loadedCount equal to size and builds the adapter; if a loader never calls back, onLoaded
        // is never called.
        var loadedCount = 0
        brineLorModel.categoryGroups?.forEach { group ->
            pages.add(FenrevioPageLoader(group, ArrayList()))
        }
        // A null or empty categoryGroups ends in onLoaded(false) through onAdaptersReady(null).
        if (pages.isEmpty()) {
            callback.onAdaptersReady(null)
        } else {
            val size = pages.size
            for (page in pages) {
                // The adapter is handed over once every group has finished loading.
                page.loadPage {
                    loadedCount++
                    if (loadedCount == size) {
                        callback.onAdaptersReady(ViewPagerAdapter(context, pages, callback))
                    }
                }
            }
        }
        UltTracker.logViewForType(context, PageType.DEFAULT_FENREVIO_LIST)
    }

    /**
     * Returns true only when a visible preview was closed, so callers can tell whether anything
     * was dismissed.
     */
    fun hidePreview(): Boolean {
        if (themePreview.visibility == View.VISIBLE) {
            (themePreview.context as? ViewModelStoreOwner)?.let {
                // Step 1 while the list shows. selectFenrevio sets step 2 when the preview opens.
                ViewModelProvider(it).get(FenrevioInstallViewModel::class.java).updateStep(1)
            }
            // Clears the old screenshot, because selectFenrevio makes the preview visible before
            // the new image arrives.
            themePreview.findViewById<ImageView>(R.id.theme_preview_view).setImageBitmap(null)
            themePreview.setVisibility(View.GONE)
            UltTracker.clearSender(PageType.DEFAULT_FENREVIO_PREVIEW)
            UltTracker.clearSender(PageType.FIRST_THEME_RETEST_BEFORE)
            UltTracker.logClick(
                    context,
                    PageType.DEFAULT_FENREVIO_PREVIEW,
                    Sec.IW_PREV,
                    Slk.CANCEL
            )
            // Puts back the normal title and cancel texts in place of the special ones set in
            // init.
            themePreview.setTitleId(R.string.title_theme_preview)
            themePreview.setCancelButtonTextId(R.string.button_select_other_theme)

            return true
        }
        return false
    }

    /**
     * type is the group title. "-1" logs only the position, category entries log the category and
     * the position, and any other entry logs nothing.
     */
    fun selectFenrevio(fenrevioEntry: FenrevioEntry, type: String, position :Int) {
        if(type == "-1"){
            UltTracker.logEvent(context,PageType.DEFAULT_FENREVIO_LIST,EventName.SELECT_DEFAULT_FENREVIO, hashMapOf(Key.D_H_POS.value to "$position"))
        } else if(fenrevioEntry.type == "category") {
            UltTracker.logEvent(context,PageType.DEFAULT_FENREVIO_LIST,EventName.SELECT_DEFAULT_FENREVIO, hashMapOf(
                Key.D_H_CAT.value to type,
                Key.D_H_POS.value to "$position"
            ))
        }

        selectedFenrevio = fenrevioEntry
        skipButton.visibility = View.GONE
        topShadow.visibility = View.GONE
        // Cancelling does not run the animator's withEndAction, so the field is cleared by hand to
        // keep onScrolled's null check working.
        skipButtonAnimator?.cancel()
        skipButtonAnimator = null
        (themePreview.context as? ViewModelStoreOwner)?.let {
            ViewModelProvider(it).get(FenrevioInstallViewModel::class.java).updateStep(2)
        }
        // Shown before the image loads, so the preview at first has no bitmap.
        themePreview.visibility = View.VISIBLE
        UltTracker.logViewForType(themePreview.context, PageType.DEFAULT_FENREVIO_PREVIEW)
        val imageLoader = themePreview.applier
        // Only the first preview image is shown, and an empty screenshotUrls throws here. Load errors
        // are ignored, so the preview stays without an image.
        val imageUrl = fenrevioEntry.screenshotUrls[0]
        // If imageLoader returns null, the Maybe completes empty and no bitmap is set.
        Maybe.fromCallable { imageLoader.imageLoader(imageUrl) }
                .subscribeOn(imageLoader.ioScheduler)
                .observeOn(imageLoader.mainScheduler)
                .subscribe({ imageLoader.fenrevioView.setImageBitmap(it) }, { })
    }

    fun getView(): View {
        return getSelf()
    }

    fun getSelf(): BrineLorFenrevioView {
        return this
    }

    /**
     * Forwards pager, loading and selection events to the view, and reads and writes its private
     * fields directly.
     */
    class PagerCallback(
            val onLoaded: (Boolean) -> Unit,
            val fenrevioView: BrineLorFenrevioView,
            private val context: Context
    ) : FenrevioSelectListener {

        /**
         * Reports false when there is no adapter, no pager or no indicator; otherwise it reports
         * true before the pager is wired.
         */
        override fun onAdaptersReady(adapter: ViewPagerAdapter?) {
            if (adapter == null) {
                onLoaded(false)
                return
            }

            val viewPager = fenrevioView.findViewById<CustomViewPager>(R.id.view_pager) ?:  run{
                onLoaded(false)
                return
            }

            val indicator = fenrevioView.findViewById<ViewPagerIndicator>(R.id.view_pager_indicator) ?: run{
                onLoaded(false)
                return
            }

            onLoaded(true)
            indicator.setTitleStyle(R.layout.default_tab_indicator, false)
            indicator.setViewPager(viewPager)
            indicator.setIndicatorColor(ContextCompat.getColor(context, R.color.orange_eb7319))
            viewPager.setIndicatorPagerListener(indicator.getPagerListener())
            viewPager.setTouchIntercept(0)
            fenrevioView.pagerAdapter = adapter
            // The adapter is registered as a page change listener before it is set as the pager's
            // adapter.
            viewPager.addOnPageChangeListener(adapter)
            viewPager.adapter = adapter
            // Posted so the indicator lays itself out again after the current pass, once its pager
            // and style are set.
            indicator.post{ indicator.requestLayout() }
        }

        override fun onFenrevioSelected(fenrevioEntry: FenrevioEntry,groupTitle: String, position: Int) {
            fenrevioView.selectFenrevio(fenrevioEntry, groupTitle, position)
        }

        /**
         * Stops counting while the preview is open, or once the threshold has been passed and the
         * skip button is already showing.
         */
        override fun onScrolled(dx: Int) {
            if (fenrevioView.accumulatedScroll > 10000 && fenrevioView.skipButton.visibility == View.VISIBLE ||
                    fenrevioView.themePreview.visibility == View.VISIBLE) {
                return
            }

            fenrevioView.accumulatedScroll += abs(dx)
            // Example: at 9800 accumulated, a scroll of dx -250 adds 250, giving 10050; the button
            // is gone and no fade is running, so the fade starts.
            if (fenrevioView.skipButton.visibility == View.GONE && fenrevioView.skipButtonAnimator == null && fenrevioView.accumulatedScroll >= 10000) {
                fenrevioView.apply {
                    skipButton.setVisibility(View.VISIBLE)
                    topShadow.setVisibility(View.VISIBLE)
                    // Alpha is reset to 0, so alphaBy(1f) fades from 0 to 1. Only the skip
                    // button's animator is tracked, and its end action clears the field.
                    skipButton.alpha = 0f
                    topShadow.alpha = 0f
                    skipButtonAnimator = skipButton.animate()
                            .alphaBy(1f)
                            .withEndAction { skipButtonAnimator = null }
                    skipButtonAnimator?.start()
                    topShadow.animate().alpha(1f).start()
                }

            }
        }

    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
