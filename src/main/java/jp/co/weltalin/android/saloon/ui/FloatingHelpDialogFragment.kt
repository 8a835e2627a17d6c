package jp.co.weltalin.android.saloon.ui

import androidx.fragment.app.DialogFragment
import androidx.core.os.bundleOf
import jp.co.weltalin.android.saloon.FloatingHelpDialogType

/**
 * The help page for one [FloatingHelpDialogType] of the floating help menu.
 */
class FloatingHelpDialogFragment : DialogFragment() {
    companion object {
        const val DEFAULT_STATE = 0
        private const val ARG_TYPE = "type"

        fun newInstance(type: FloatingHelpDialogType): FloatingHelpDialogFragment =
            FloatingHelpDialogFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }

    /**
     * Set when the user leaves for the home settings from this page; the page closes on return.
     */
    @JvmField
    var pendingDismiss = false

    val type: FloatingHelpDialogType?
        get() = arguments?.getSerializable(ARG_TYPE) as? FloatingHelpDialogType

    override fun onResume() {
        super.onResume()
        if (pendingDismiss) {
            pendingDismiss = false
            dismiss()
        }
    }
}
