/*
 * Shows a confirmation dialog with an optional bitmap and a message string resource, built through
 * AlertController2, whose OK and cancel buttons report to an activity-scoped
 * DialogResultViewModel. Callers create it with newInstance so both values travel in the fragment
 * arguments.
 */
package app.dialog.confirm

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.quabevik.aqua.launcher.app.DialogConfirmListener
import com.quabevik.aqua.launcher.app.brinelor.view.DialogButtonListener
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.AlertController2
import app.util3.CommonUtils2

class ConfirmDialogFragment : DialogFragment() {

    companion object {
        const val NO_FLAGS = 0
        /**
         * The values go into the fragment's arguments Bundle, which the framework restores when it
         * recreates the fragment, so the dialog can be rebuilt without the caller.
         */
        fun newInstance(messageId: Int, image: Bitmap?): DialogFragment =
                ConfirmDialogFragment().apply {
                    val bundle = CommonUtils2.pairsToBundle(
                            "message_id" to messageId,
                            "image" to image)
                    arguments = bundle
                }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity ?: return super.onCreateDialog(savedInstanceState)
        // The fallback applies only when arguments is null; with arguments present but no
        // message_id key, getInt returns 0, and setText(0) then finds no string resource.
        val messageId: Int = arguments?.getInt("message_id") ?: R.string.message_dialog_changer_app
        val dialogView: View = with(LayoutInflater.from(context)) {
            inflate(R.layout.dialog_content_confirm_dialog, null, false)
        } ?: return super.onCreateDialog(savedInstanceState)

        val image: Bitmap? = arguments?.getParcelable("image")

        dialogView.findViewById<ImageView>(jp.co.weltalin.android.customlog.R.id.icon).apply {
            setImageBitmap(image)
        }
        dialogView.findViewById<TextView>(jp.co.weltalin.android.customlog.R.id.message).apply {
            setText(messageId)
        }

        // Scoped to the activity rather than this fragment, so the activity's observers and these
        // button listeners share one instance that outlives the dialog.
        val dialogResultViewModel = ViewModelProvider(context).get(DialogResultViewModel::class.java)
        return AlertController2.Builder(context).apply {
            params.customView = dialogView
        }.setPositiveButton(R.string.ok, DialogConfirmListener(dialogResultViewModel, 5))
                .setNegativeButton(R.string.cancel, DialogButtonListener(dialogResultViewModel, 2))
                .create()
    }
}
