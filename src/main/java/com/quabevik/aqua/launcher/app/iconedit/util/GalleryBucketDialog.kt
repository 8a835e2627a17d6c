package com.quabevik.aqua.launcher.app.iconedit.util

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.widget.a_2
import androidx.fragment.app.DialogFragment
import androidx.room.e0_2
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import gallery.BucketListDialog

class GalleryBucketDialog : DialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    var onItemSelected: ((Int, Boolean) -> Unit)? = null

    var iconStyleHost: IconStyleViewModel? = null
    val appRepository = LauncherApplication.getInstance().appRepository

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity != null) {
            // Left null when no activity is attached.
            iconStyleHost = a_2.c(
                activity,
                IconStyleViewModel::class.java,
            )
        }

        // Selections are forwarded with false as the second argument, and ignored while
        // onItemSelected is null.
        val dialog = BucketListDialog(
            context,
            { stringRes: Int ->
                onItemSelected?.invoke(stringRes, false)
            },
            e0_2(this, 21),
        )
        dialog.setTitle(R.string.itemicon_select_bucket)
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.close, null)

        return dialog
    }
}
