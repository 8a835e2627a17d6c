/*
 * Handles taps on the home-screen editor's footer menu. Each tap is first logged as a click under
 * the shared page type and section, then acts on the home screen. The wallpaper, icon style and
 * advanced customization entries follow one sequence: fade out the footer editor with a
 * transition, open the matching panel, then switch off the loading indicator.
 */
package com.quabevik.aqua.launcher.app.view

import android.content.Context
import com.quabevik.appwidget.TaggedRunnable
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView.RequestOpen
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

internal class FooterMenuListener(
    private val context: Context,
    private val homeScreen: FooterEditorHomeScreenView) : FooterMenuCallback {


    override fun onAddScreen() {
        UltTracker.logClickWithDefaults(context, FooterEditorUlt.PAGE_TYPE, FooterEditorUlt.SECTION, UltConst.Slk.ADD_SCREEN)
        // The runnable is posted after the delay that onCompleteAction returns for this home
        // screen. If that callback is unset or returns null, it is posted with zero delay.
        homeScreen.postDelayed(TaggedRunnable(homeScreen, 12), homeScreen.onCompleteAction?.invoke(homeScreen)?.toLong() ?: 0L)
    }

    override fun onAdvancedCustom(currentPage: Int) {
        UltTracker.logClickWithDefaults(context, FooterEditorUlt.PAGE_TYPE, FooterEditorUlt.SECTION, UltConst.Slk.ADVANCED_CUSTOM)
        // Because of the safe call, changeViewAdvancedCustomView is not evaluated when
        // footerEditorView is null, but the panel below is still opened.
        homeScreen.footerEditorView?.fadeOut(changeViewAdvancedCustomView(homeScreen, currentPage))
        homeScreen.openView(true, RequestOpen.ADVANCE_CUSTOM_VIEW)
        homeScreen.fenreVioPanelCallbacks?.setLoading(false)
    }

    override fun onIconStyle() {
        UltTracker.logClickWithDefaults(context, FooterEditorUlt.PAGE_TYPE, FooterEditorUlt.SECTION, UltConst.Slk.ICON_STYLE)
        homeScreen.footerEditorView?.fadeOut(changeToIconStyleFrame(homeScreen))
        homeScreen.openView(true, RequestOpen.ICON_FRAME)
        homeScreen.fenreVioPanelCallbacks?.setLoading(false)
    }

    override fun onWallpaper() {
        UltTracker.logClickWithDefaults(context, FooterEditorUlt.PAGE_TYPE, FooterEditorUlt.SECTION, UltConst.Slk.WALLPAPER)
        homeScreen.footerEditorView?.fadeOut(changeToWallpaperFrame(homeScreen))
        homeScreen.openView(true, RequestOpen.WALLPAPER)
        homeScreen.fenreVioPanelCallbacks?.setLoading(false)
    }

}

/**
 * The footer's entries are logged as the menu items of the buzz menu page, whose M_ITEM section
 * lists add screen, wallpaper, icon style and advanced customization.
 */
internal object FooterEditorUlt {
    val PAGE_TYPE = UltConst.PageType.BUZZMENU
    val SECTION = UltConst.Sec.M_ITEM
}
