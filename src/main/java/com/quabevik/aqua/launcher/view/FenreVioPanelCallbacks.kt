/*
 * Declares the calls a panel implementation must answer: loading state, home pack results with a
 * has-more flag, scrolling to a row, showing or hiding everything, open requests and reset.
 */
package com.quabevik.aqua.launcher.view

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView

interface FenreVioPanelCallbacks
{
    fun setLoading(loading : Boolean)

    fun setHomePacks(result : List<PreviousItem>, hasMore : Boolean)
    fun hasHomePacks(result : List<PreviousItem>) : Boolean

    fun scrollToPage(newRow : Int, scrollTo : Boolean, position : kotlin.Float)

    fun showAll()
    fun hideAll()
    fun requestOpen(reconfigureOnly : FooterEditorHomeScreenView.RequestOpen)
    fun reset()
}
