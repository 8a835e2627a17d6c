/*
 * Maps each control of the floating help overlay to its action on the host: Close and Outside both
 * run the animated close, and Delete hands off to the host's onDelete. The four help entries log
 * the click and then ask the host to show their dialog type.
 */
package jp.co.weltalin.android.saloon.ui

import android.view.View
import app.quasalio.FloatingHelpLog
import app.quasalio.UltTracker
import jp.co.weltalin.android.saloon.FloatingHelpDialogType
import jp.co.weltalin.android.ult.UltConst.Slk

class ClickListener(
    private val kind: Kind,
    private val host: FloatingHelpView
) : View.OnClickListener {
    enum class Kind {
        Close,
        Outside,
        DefaultHome,
        BuzzMenu,
        InfoBadge,
        AppAdd,
        Delete
    }

    override fun onClick(view: View?) {
        when (kind) {
            Kind.Close -> host.close()
            Kind.Outside -> host.close()
            // Only this entry takes its dialog type from a call rather than a fixed constant.
            Kind.DefaultHome -> showHelp(Slk.DEFAULT, FloatingHelpDialogType.defaultType())
            Kind.BuzzMenu -> showHelp(Slk.BUZZ_MENU, FloatingHelpDialogType.BUZZ_MENU)
            Kind.InfoBadge -> showHelp(Slk.BADGE, FloatingHelpDialogType.INFO_BADGE)
            Kind.AppAdd -> showHelp(Slk.APP_ADD, FloatingHelpDialogType.APP_ADD)
            Kind.Delete -> host.onDelete()
        }
    }

    // Each menu entry logs its click, then opens its help page.
    private fun showHelp(slk: Slk, type: FloatingHelpDialogType) {
        UltTracker.sendClick(host.tracker.context, FloatingHelpLog.pageType, FloatingHelpLog.sec, slk, null, 16)
        host.showDialog(type)
    }
}
