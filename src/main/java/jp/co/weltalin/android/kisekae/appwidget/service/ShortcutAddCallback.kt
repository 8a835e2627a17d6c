/*
 * Listens for the result of a shortcut request for one package. A failure result shows a toast
 * over the activity's content view and reports the failure to the placement service. A request
 * result is parsed into a shortcut, which the service then adds for that package.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.content.Intent
import android.view.View

import com.quabevik.aqua.launcher.app.PinnedShortcutHelper
import com.quabevik.aqua.launcher.buzzhome.R

import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity

import app.widget.WidgetResultListener
import ui.ToastUtils

class ShortcutAddCallback(
        val activity: AllWidgetActivity,
        val owner: AppWidgetPlacementService,
        val packageName: String
) : WidgetResultListener {
    override fun onResult(requestCode: Int, intent: Intent?) {
        ToastUtils.showToast(activity.findViewById<View>(android.R.id.content), R.string.add_shortcut_fail_message)
        owner.reportPutShortcutFailure(packageName)
    }

    override fun onRequestResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PinnedShortcutHelper.parseShortcutIntent(activity, data) {
            owner.addShortcut(activity, packageName, it)
        }
    }
}
