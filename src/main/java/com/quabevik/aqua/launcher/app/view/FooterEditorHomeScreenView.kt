package com.quabevik.aqua.launcher.app.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.view.FenreVioPanelCallbacks
import com.quabevik.aqua.launcher.view.FooterEditorView
import com.quabevik.aqua.launcher.view.PageIndicatorView

/**
 * The footer of the home screen editor: an indicator of the desktop's pages above the editor
 * menu (add screen, advanced customization, icon style, wallpaper). A menu entry fades the menu
 * out and grows the footer to the height of the panel it opens; the panel's content is driven
 * through fenreVioPanelCallbacks.
 */
class FooterEditorHomeScreenView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** The panel a menu entry or an icon edit asks the footer to open. */
    enum class RequestOpen { ADVANCE_CUSTOM_VIEW, ICON_FRAME, WALLPAPER, EDIT_ICON }

    companion object {
        const val STATE = 0
        private const val OPEN_DURATION_MS = 250L
    }

    @JvmField
    var fenreVioPanelCallbacks: FenreVioPanelCallbacks? = null
    var onCompleteAction: ((View) -> Long)? = null
    var heightAnimator: ValueAnimator? = null
    /** The item an icon edit applies to, set before the edit panel opens. */
    var targetItem: AbsItem? = null
    val footerEditorView = FooterEditorView(context, null)
    private val pageIndicator = PageIndicatorView(context, null)
    private var openRequest: RequestOpen? = null

    /** The collapsed height: the height the layout gives the footer. */
    val defaultHeight: Int
        get() = layoutParams?.height?.takeIf { it > 0 } ?: measuredHeight

    init {
        orientation = VERTICAL
        addView(pageIndicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(footerEditorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        footerEditorView.setFooterEditorViewListener(FooterMenuListener(context, this))
    }

    /** True while a panel is open. */
    val isShowing: Boolean
        get() = openRequest != null

    fun getHeightFor(request: RequestOpen): Int =
        resources.getDimensionPixelOffset(R.dimen.height_footer_editor_home_screen_view_with_style_icon_frame)

    fun setPageCount(pageCount: Int) {
        pageIndicator.setPageCount(pageCount)
    }

    fun setSelectedPosition(position: Int) {
        pageIndicator.setCurrentPage(position)
    }

    fun setCurrentPage(page: Int) {
        pageIndicator.setCurrentPage(page)
    }

    /** Opens the icon edit panel for the item. */
    fun openEditIcon(item: AbsItem) {
        targetItem = item
        openView(true, RequestOpen.EDIT_ICON)
        (context as? HomeActivity)?.openEditIcon(item)
    }

    /**
     * Marks the panel open, asks the panel callbacks for it, and grows the footer to its height,
     * animated or at once.
     */
    fun openView(animate: Boolean, request: RequestOpen) {
        openRequest = request
        fenreVioPanelCallbacks?.requestOpen(request)
        heightAnimator?.cancel()
        val target = getHeightFor(request)
        if (!animate) {
            layoutParams.height = target
            requestLayout()
            return
        }
        heightAnimator = ValueAnimator.ofInt(height, target).apply {
            duration = OPEN_DURATION_MS
            addUpdateListener(HomeScreenHeightAnimator(this@FooterEditorHomeScreenView, true, request))
            start()
        }
    }
}

/** After the menu fades: hides it so the advanced customization panel, on the given tab, shows. */
internal fun changeViewAdvancedCustomView(homeScreen: FooterEditorHomeScreenView, tab: Int): () -> Unit = {
    homeScreen.footerEditorView.visibility = View.GONE
}

/** After the menu fades: hides it so the icon style frame shows. */
internal fun changeToIconStyleFrame(homeScreen: FooterEditorHomeScreenView): () -> Unit = {
    homeScreen.footerEditorView.visibility = View.GONE
}

/** After the menu fades: hides it so the wallpaper frame shows. */
internal fun changeToWallpaperFrame(homeScreen: FooterEditorHomeScreenView): () -> Unit = {
    homeScreen.footerEditorView.visibility = View.GONE
}
