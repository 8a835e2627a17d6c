/*
 * Shows the floating help menu: onCreate builds the page logger from the context and records one
 * page view, and showHelpDialog opens one help page.
 */
package jp.co.weltalin.android.saloon.ui

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.quasalio.FloatingHelpLog
import app.quasalio.UltTracker
import jp.co.weltalin.android.saloon.FloatingHelpDialogType

/**
 * The floating help menu; each entry logs its click and opens its help page.
 */
class FloatingHelpTopDialogFragment : DialogFragment() {
    companion object {
        const val DEFAULT_STATE = 0
    }

    lateinit var logger: FloatingHelpLog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        logger = FloatingHelpLog(context)
        UltTracker.clearSender(FloatingHelpLog.pageType)
        UltTracker.logView(context, FloatingHelpLog.pageType, logger.logs)
    }

    fun showHelpDialog(type: FloatingHelpDialogType) {
        // The type's name is the fragment tag, so each help type's dialog can be found by that
        // name.
        FloatingHelpDialogFragment.newInstance(type).show(parentFragmentManager, type.name)
    }
}
