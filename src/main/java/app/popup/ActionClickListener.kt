/*
 * Routes clicks for several unrelated screens through one View.OnClickListener. The type value
 * picks a branch, and owner, argument and extra are cast to the types that branch expects, so a
 * mismatched combination fails with a ClassCastException only when the view is clicked. Branch 0
 * closes a balloon popup and reports the clicked item, branch 1 asks for confirmation of an app
 * choice, branch 2 opens a widget search pager, and branch 3 forwards to a referral dialog. Every
 * other value opens a store listing from a search screen.
 */
package app.popup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.changer.AppIconUpdateListener
import app.changer.DeviceApp
import app.changer.DeviceAppAdapter
import app.changer.DeviceAppViewHolder
import app.dialog.AlertController2
import app.dialog.confirm.ConfirmDialogFragment
import app.dialog.confirm.DialogResultViewModel
import app.ult.tracking.AppChangerTracking
import app.ult.tracking.WidgetCustomTopTracking
import app.quasalio.UltTracker
import app.util.LauncherUtils
import app.widget.chooser.AppWidgetChooserFragment
import com.quabevik.aqua.launcher.app.view.appdrawer.LoadObserver
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.PopupLayerView
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment
import jp.co.weltalin.android.saloon.ui.SearchActivity
import jp.co.weltalin.android.ult.UltConst
import kotlin.jvm.internal.Ref

/**
 * Click listener shared by several screens; [type] selects the action to run.
 */
class ActionClickListener(private val owner: Any,
                          private val argument: Any,
                          private val extra: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (type) {
            0 -> {
                val this_ = owner as AppInfoBalloonPopupMenu

                val popup = argument as PopupLayerView.Popup
                // The listener may be null; in that case the popup is still dismissed, but nobody
                // is told which item was picked.
                val itemSelectListener = extra as BalloonPopupMenu.ItemSelectListener?
                (popup as PopupLayerView.PopupFrame).startDismiss()
                // The clicked view's tag identifies the chosen item; AppInfoBalloonPopupMenu sets
                // it to the MenuItem tag when it builds the menu.
                itemSelectListener?.onSelect(it.tag)
            }
            1 -> {
                val holder = owner as DeviceAppViewHolder
                val this_ = argument as DeviceAppAdapter
                val item = extra as DeviceApp
                val context = holder.itemView.context
                // Without a FragmentActivity the click does nothing at all, not even the tracking
                // log.
                if (context is FragmentActivity) {

                    UltTracker.logClickWithDefaults(context,
                            AppChangerTracking.pageType, AppChangerTracking.sec,
                            UltConst.Slk.SELECT)

                    val dialog = ConfirmDialogFragment.newInstance(R.string.message_dialog_changer_app, item.icon?.toBitmap())
                    dialog.show(context.supportFragmentManager, dialog::class.java.canonicalName)
                    // ViewModelProvider(context) scopes DialogResultViewModel to the activity, and
                    // passing the dialog as lifecycle owner ties both observers to the dialog's
                    // lifecycle; inside run, this is the provider, which is handed to the OK
                    // observer.
                    ViewModelProvider(context).run {
                        val dialogResultViewModel = get(DialogResultViewModel::class.java)
                        dialogResultViewModel.okEvents.observe(dialog, AppIconUpdateListener(this_, context, item, this))
                        dialogResultViewModel.cancelEvents.observe(dialog, LoadObserver(this_, context, 1))
                    }
                }
            }
            2 -> {
                val logger = owner as WidgetCustomTopTracking

                val context = argument as Context
                val fragment = extra as AppWidgetChooserFragment
                UltTracker.logClickWithDefaults(context, WidgetCustomTopTracking.pageType,
                        WidgetCustomTopTracking.sec, UltConst.Slk.SEARCH)
                fragment.showWidgetPager("SEARCH", false)
            }
            3 -> {
                val this_ = owner as ReferralDialogFragment
                val id = argument as String
                // Ref.ObjectRef is a mutable box, so the Intent it holds is shared with whoever
                // created this listener rather than copied.
                val sessionTag = extra as Ref.ObjectRef<Intent?>
                this_.onFacebookClicked(id, sessionTag, it)
            }
            else -> {
                val this_ = owner as SearchActivity

                val sec = argument as UltConst.Sec
                val alertController = extra as AlertController2
                // The referrer embeds the section value: a sec whose value is x yields
                // buzzbrowser_search_x.
                val spLinkUri = "buzzbrowser_search_" + sec.value
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.weltalin.android.ybrowser&referrer=$spLinkUri"))
                LauncherUtils.startActivity(this_, intent, true)
                com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(alertController)

                UltTracker.logClickWithDefaults(this_,
                        UltConst.PageType.YAHOO_SEARCH, sec, UltConst.Slk.INSTALL_YBRWOSER)
            }
        }
    }
}
