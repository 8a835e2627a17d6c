/*
 * Carries the result of applying a fenrevio as a value object; when a field is not given,
 * newPanelIndex is -1 and every flag is false.
 */
package com.quabevik.aqua.launcher.app.fenrevio

data class AppliedFenrevioSuccessInfo(
    val fenrevioId: String? = null,
    val fenrevioPacakageName: String? = null,
    val isOverwrite: Boolean = false,
    val newPanelIndex: Int = -1,
    val usePanelSelected: Boolean = false,
    val canApplyLockScreen: Boolean = false
) {
    override fun toString(): String {
        return "AppliedFenrevioSuccessInfo(fenrevioId=$fenrevioId, fenrevioPacakageName=$fenrevioPacakageName, isOverwrite=$isOverwrite, newPanelIndex=$newPanelIndex, usePanelSelected=$usePanelSelected, canApplyLockScreen=$canApplyLockScreen)"
    }
}
