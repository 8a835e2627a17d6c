/*
 * Shows and dismisses dialogs with any Throwable logged and reported as false, and installs a
 * back-key handler that needs two presses within two seconds to reach a cancel listener.
 * setBackKeyListener turns off the dialog's own cancelling and hands key events to
 * BackKeyListener, whose only state is the time of the last press.
 */
package app.cache

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import logging.ErrorLogger

object DialogUtils{

    class BackKeyListener(
            val context: Context,
            val message: String?,
            val cancelListener: DialogInterface.OnCancelListener?) : DialogInterface.OnKeyListener {
        /**
         * Starting at zero puts any real first press outside the window; e.g. a press at 10000 ms
         * is stored, one at 11500 calls onCancel, and one at 12500 starts over because a cancel
         * does not update the stored time.
         */
        var lastBackPressTime: Long = 0

        // A second back press within two seconds cancels; the first one only shows the message.
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                val currentTime = System.currentTimeMillis()
                if (currentTime < lastBackPressTime + 2000L){
                    cancelListener?.onCancel(dialog)
                }
                else {
                    lastBackPressTime = currentTime
                    if(message != null)
                        SystemUtil.showToast(context, message)
                }

                return true
            }

            return false
        }
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog): Boolean{
        try {
            dialog.dismiss()
            return true;
        }catch (t: Throwable){
            ErrorLogger.log(t);
            return false;
        }

    }

    @JvmStatic
    fun showDialog(dialog: Dialog) : Boolean{
        try{
            dialog.show()
            return true
        }catch (t: Throwable){
            ErrorLogger.log(t);
            return false;
        }
    }

    @JvmStatic
    fun setBackKeyListener(dialog: Dialog, messageId: Int, cancelListener: DialogInterface.OnCancelListener?) {
        val context = dialog.context
        val message = context.getString(messageId)
        // The back key-up is not consumed by onKey, so this keeps that event from cancelling the
        // dialog on its own.
        dialog.setCancelable(false)
        dialog.setOnKeyListener(BackKeyListener(context, message, cancelListener))
    }
}
