package ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.cybevio.sso.ProgressDialogFragment

/**
 * Shows and hides the SDK's progress dialog for an activity, under the given fragment tag.
 * show() while it is showing does nothing; hide() removes it.
 */
class ProgressIndicator(private val activity: FragmentActivity, private val tag: String) {

    fun show() {
        val manager = activity.supportFragmentManager
        if (activity.isFinishing || manager.isStateSaved || manager.findFragmentByTag(tag) != null) return
        val dialog = ProgressDialogFragment()
        dialog.arguments = Bundle().apply { putString("Message", "読み込み中...") }
        manager.beginTransaction().add(dialog, tag).commitNow()
    }

    fun hide() {
        val manager = activity.supportFragmentManager
        val dialog = manager.findFragmentByTag(tag) as? ProgressDialogFragment ?: return
        if (manager.isStateSaved) dialog.dismissAllowingStateLoss() else dialog.dismiss()
    }
}
