/*
 * Wraps a BucketSelectDialog in a DialogFragment. Each string resource chosen in it is passed to
 * onItemSelected with false as the second argument, and the dialog's second callback dismisses
 * this fragment, allowing state loss. onItemSelected is read when a choice happens, so a listener
 * set after creation still receives it.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.app.myicon.BucketSelectDialog

class GalleryBucketDialog : DialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    var onItemSelected: ((Int, Boolean) -> Unit)? = null

    var iconStyleHost: IconStyleViewModel? = null
    val appRepository = LauncherApplication.getInstance().iconManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity != null) {
            // Scoping the view model to the activity shares one IconStyleViewModel with that
            // activity's other fragments. The field stays null while the fragment is detached.
            iconStyleHost = ViewModelProvider(activity)[IconStyleViewModel::class.java]
        }

        val dialog = BucketSelectDialog(
            requireContext(),
            { stringRes: Int ->
                onItemSelected?.invoke(stringRes, false)
            },
            { dismissAllowingStateLoss() },
        )
        dialog.setTitle(R.string.itemicon_select_bucket)
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.close, null)

        return dialog
    }
}
