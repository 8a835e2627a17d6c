/*
 * Shows a cancelable logout confirmation dialog with yes and no buttons and, when
 * showSwitchAccountButton is true, a neutral button, all sharing one DialogButtonListener. If the
 * hosting context implements LogoutListener, it becomes the listener on attach and is cleared on
 * detach, so callbacks reach only an attached host.
 */
package app.logout

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quabevik.aqua.launcher.app.brinelor.view.DialogButtonListener
import java.util.LinkedHashMap

class LogoutDialogFragment : DialogFragment() {
    var listener: LogoutListener? = null
    var showSwitchAccountButton = true
    var alertBuilder: AlertDialog.Builder? = null

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    val buttonClickListener: DialogInterface.OnClickListener = DialogButtonListener(this, 4)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val builder = AlertDialog.Builder(activity)

        builder.setTitle("ログアウトしますか？")
            .setCancelable(true)
            .setPositiveButton("はい", buttonClickListener)
            .setNegativeButton("いいえ", buttonClickListener)

        alertBuilder = builder

        // Read only while the dialog is built, so it must be set before the dialog is created; a
        // later change does not alter an existing dialog.
        if (showSwitchAccountButton) {
            builder.setNeutralButton("別のIDでログイン", buttonClickListener)
        }

        return builder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is LogoutListener) {
            listener = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * A cancel, such as back or an outside touch, notifies the listener if one is set, then
     * dismisses.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onLogoutCancelled()

        dismiss()
    }

    companion object
}
