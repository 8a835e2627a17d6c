/*
 * Shows a confirmation dialog for deleting all local icon images. ButtonDialogBuilder builds it
 * with a title and message, a delete button wired to ActionDialogClickListener with this fragment
 * and code 3, and a cancel button using DismissClickListener.ICON_EDIT_CANCEL. When creation runs
 * with an attached activity, it also calls d0.getViewModel with that activity and
 * IconStyleViewModel.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.room.d0
import app.dialog.ButtonDialogBuilder
import com.quabevik.appwidget.view.ActionDialogClickListener
import com.quabevik.aqua.launcher.app.fenrevio.DismissClickListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R

class DeleteAllIconsDialogFragment : DialogFragment() {
    /**
     * Null until a caller assigns it. Nothing in this class reads it.
     */
    var items : List<IconEditItem.IconEditChildItem>? =  null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = ButtonDialogBuilder(getContext()).apply{
            setTitle2(R.string.local_icon_delete_all_image_title)
            setMessage(R.string.local_icon_delete_all_image_message)
            setPositiveButton(R.string.do_delete, ActionDialogClickListener(this@DeleteAllIconsDialogFragment, 3))
            setNegativeButton(R.string.cancel, DismissClickListener.ICON_EDIT_CANCEL)
        }
        return viewModel.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = getActivity()
        // Nothing is done when getActivity() returns null.
        if (activity != null) {
            d0.getViewModel(activity, IconStyleViewModel::class.java)
        }
    }

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }
}
