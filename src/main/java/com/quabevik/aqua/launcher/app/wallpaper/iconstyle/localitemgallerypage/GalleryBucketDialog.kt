/*
 * Fragment wrapper that shows a BucketSelectDialog with the bucket-selection title and a neutral
 * close button, and passes the dialog's selection and dismissal on to the optional onItemSelected
 * and onDismissed lambdas that the host sets.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import app.fenrevio.icons.IconManager
import com.quabevik.aqua.launcher.app.myicon.BucketSelectDialog

class GalleryBucketDialog : DialogFragment() {

    private val galleryRepository: IconManager =
        LauncherApplication.Companion.getInstance().getIconManager()

    var onDismissed: (() -> Unit)? = null
    var onItemSelected: ((Int, Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The selection lambda always passes false as the second argument, so a host's error
        // branch is never reached from this dialog.
        return BucketSelectDialog(
            requireContext(),
            { stringRes ->
                onItemSelected?.invoke(stringRes, false)
            },
            {
                onDismissed?.invoke()
            }
        )
            .apply {
                setTitle(R.string.itemicon_select_bucket)
                setButton(DialogInterface.BUTTON_NEUTRAL, R.string.close, null)
            }
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
