/*
 * Hosts the icon-style editor: it inflates its layout, attaches an IconStyleFragment to
 * icon_style_container and links the fragment to a ProgressViewModel from the home activity. The
 * view model is set up before the fragment is created, so the fragment receives it. The
 * constructor's context must be a FragmentActivity. Pages register in refreshables so refreshAll
 * can reload them all. dismiss runs the completion callback, posts a refresh event to the view
 * model and notifies the frame listener, and hasChanges decides whether leaving the first page
 * asks for confirmation.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.room.d0
import com.quabevik.aqua.launcher.app.Dismissible
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.appwidget.view.ActionDialogClickListener
import com.quabevik.appwidget.view.DialogClickListener3
import app.dialog.ButtonDialogBuilder
import app.dialog.AlertController2
import app.cache.DialogUtils
import oneshot.SingleUseValue
import app.viewmodel.ProgressViewModel

class IconStyleView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0), Dismissible {

    var onFrameListener: (() -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null
    var onCompleteCallback: (() -> Unit)? = null
    /**
     * canDismiss returns true if this or pendingChange is set.
     */
    var hasChanges = false
    var pendingChange = false

    private var labelColorViewModel: ProgressViewModel? = null
    lateinit var fragmentManager: FragmentManager

    /**
     * Keyed by page name, so a page that registers again replaces its earlier entry; iteration
     * order is unspecified.
     */
    val refreshables = hashMapOf<String, IconRefreshable>()
    lateinit var stylePage: IconStyleFragment

    init {
        inflate(context, R.layout.layout_icon_style_view, this)
        // Runs before stylePage is built, so labelColorViewModel is already set when it is handed
        // to the fragment; it stays null if there is no home activity.
        LauncherApplication.getAppRuntime().homeActivity?.let { setupLabelColorViewModel(it) }

        // Throws ClassCastException unless the view is inflated with a FragmentActivity context.
        fragmentManager = (context as FragmentActivity).supportFragmentManager

        stylePage = IconStyleFragment().apply {
            viewModel = labelColorViewModel
            onLeaveFirstPage = {
                if (hasChanges) {
                    val dialogContext = this@IconStyleView.context
                    // Both dialog buttons wrap this listener, so onCancelCallback runs whenever
                    // either wrapper calls onStyleChanged.
                    val cancelListener = object : IconStyleChangeListener {
                        override fun onStyleChanged(
                            notifyChanged: Boolean,
                            isDefault: Boolean,
                            notifyDefault: Boolean,
                            onComplete: (() -> Unit)?
                        ) {
                            this@IconStyleView.onCancelCallback?.invoke()
                        }
                    }
                    val builder: AlertController2.Builder = ButtonDialogBuilder(dialogContext)
                    builder.setTitle2(R.string.menu_item_cancel_dialog_title)
                    builder.setMessage(R.string.menu_item_cancel_dialog_desc)
                    builder.params.cancelable = false
                    builder.setNegativeButton(
                        R.string.menu_item_cancel_dialog_negative,
                        ActionDialogClickListener(cancelListener, 10)
                    )
                    builder.setPositiveButton(
                        R.string.menu_item_cancel_dialog_positive,
                        DialogClickListener3(cancelListener, 7)
                    )
                    DialogUtils.showDialog(builder.create())
                }
            }
        }
        stylePage.iconStyleView = this
        // commit only schedules the transaction, so the fragment is attached later, after
        // iconStyleView has been set.
        fragmentManager.beginTransaction().apply {
            add(R.id.icon_style_container, stylePage, "IconStylePageView")
        }.commit()
    }

    private fun setupLabelColorViewModel(activity: FragmentActivity) {
        labelColorViewModel = d0.getViewModel(activity, ProgressViewModel::class.java) as ProgressViewModel?

        labelColorViewModel?.apply {
            // The observers follow the activity's lifecycle, not this view's.
            navigation?.observe(activity, IconStyleObserver(this@IconStyleView, 1))
            notice?.observe(activity, ObserverDispatcher(this@IconStyleView, 16))
            loading?.observe(activity, IconStyleStateObserver(this@IconStyleView, 1))
        }
    }


    fun notifyFrameListener() {
        onFrameListener?.invoke()
    }

    fun refreshAll() {
        for ((_, value) in refreshables) {
            value.refresh()
        }
        // Called only after every registered page has refreshed.
        labelColorViewModel?.requestFinish()
    }

    override fun dismiss() {
        onCompleteCallback?.invoke()
        labelColorViewModel?.mutableRefresh?.value = SingleUseValue(Unit)
        notifyFrameListener()
    }

    override fun canDismiss(): Boolean = hasChanges || pendingChange

    fun setOnCancelCallback(callback: () -> Unit) {
        onCancelCallback = callback
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
