package com.quabevik.aqua.launcher.app.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.view.AdvanceCustomizeView
import app.animation2.FeatureFlags
import app.maintain.MaintenanceScheduler
import app.effect.ThemeRegistry
import app.workspaceedit.listeners.WorkspaceDisplayOptions
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView
import com.quabevik.aqua.launcher.model.Panel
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
    /** The advanced customization panel (the workspace editor), shown in place of the menu by its advanced entry. */
    val advanceCustomizeView = AdvanceCustomizeView(context, null)
    private val pageIndicator = PageIndicatorView(context, null)
    private var openRequest: RequestOpen? = null

    /** The collapsed height: the height the layout gives the footer. */
    val defaultHeight: Int
        get() = layoutParams?.height?.takeIf { it > 0 } ?: measuredHeight

    init {
        orientation = VERTICAL
        addView(pageIndicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(footerEditorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(advanceCustomizeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        advanceCustomizeView.visibility = GONE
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

    /** Back from the advanced customization panel (after its apply or cancel) to the editor menu. */
    fun closeAdvanceCustomizeView() {
        openRequest = null
        advanceCustomizeView.workspaceEditView?.visibility = GONE
        advanceCustomizeView.visibility = GONE
        footerEditorView.visibility = VISIBLE
    }
}

/**
 * After the menu fades: hides it so the advanced customization panel, on the given tab, shows.
 * The settings as they are now are its trackers' start values, which cancel restores.
 */
internal fun changeViewAdvancedCustomView(homeScreen: FooterEditorHomeScreenView, tab: Int): () -> Unit = {
    homeScreen.footerEditorView.visibility = View.GONE
    val advance = homeScreen.advanceCustomizeView
    advance.workspaceEditView?.let { startEditSession(it) }
    advance.visibility = View.VISIBLE
    advance.workspaceEditView?.visibility = View.VISIBLE
    advance.selectPanel(tab)
}

/** After the menu fades: hides it so the icon style frame shows. */
internal fun changeToIconStyleFrame(homeScreen: FooterEditorHomeScreenView): () -> Unit = {
    homeScreen.footerEditorView.visibility = View.GONE
}

/** After the menu fades: hides it so the wallpaper frame shows. */
internal fun changeToWallpaperFrame(homeScreen: FooterEditorHomeScreenView): () -> Unit = {
    homeScreen.footerEditorView.visibility = View.GONE
}

/**
 * The editor's trackers start from the settings as they are: nothing counts as changed until a
 * pick. The maintenance tasks cache them too; hiding the editor marks those that changed.
 */
private fun startEditSession(edit: WorkspaceEditView) {
    val context = edit.context
    MaintenanceScheduler.tasks.forEach { it.cachedValue = it.currentValue(context) }
    val controller = edit.editController
    controller.badgeStyleTracker.apply { oldValue = InfoBadgeStyle.getCurrentInfoBadgeStyle(); newValue = oldValue }
    controller.transitionTracker.reset(LauncherPrefsKeys.desktopTransitionEffect.getValue(context))
    controller.touchEffectTracker.apply { oldValue = TouchEffectType.getType(LauncherPrefsKeys.touchEffectType.getValue(context)); newValue = oldValue }
    val panel = edit.currentPanelView?.tag as? Panel
    controller.inMarginTracker.reset(panel?.inMargin ?: 0)
    controller.outMarginTracker.apply { oldValue = panel?.outMargin ?: 0; newValue = oldValue }
    controller.applyGridItems()
    controller.gridListTracker.apply { oldValue = newValue }
    controller.applyDisplayOptions()
    controller.displayOptionsTracker.first = WorkspaceDisplayOptions(context)
    controller.seasonTracker.apply { oldValue = ThemeRegistry.themes[FeatureFlags.seasonEffect.getValue(context)]; newValue = oldValue }
}
