/*
 * Shows a fixed dialog for one FakeApp value, taking its layout, package, name, text, icon and
 * banner from that value rather than from loaded app data. initViews builds one actions object per
 * FakeApp case and wires it to the market button and, through FakeAppDialogClickListener, to the
 * delete button. It then fills the views through bindAppViews, or sets only the name for apps
 * without preset resources. setIcon matches that split by ignoring drawables when preset resources
 * are in use.
 */
package app.brirozo

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import apps.loader.AppEntry
import app.eltaza.AppDialogActions
import app.eltaza.AuctionDialogActions
import app.eltaza.BrowserDialogActions
import app.eltaza.BrowserWidgetDialogActions
import app.eltaza.CalendarDialogActions
import app.eltaza.ClickLogger
import app.eltaza.PayPayDialogActions
import app.eltaza.ShoppingDialogActions
import com.quabevik.appwidget.TaggedClickListener
import com.quabevik.aqua.launcher.app.BriroZoDialog
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache
import com.quabevik.aqua.launcher.app.fake.dialog.FakeApp
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.FakeableItem

/**
 * showDeleteButton only sets the delete view's visibility; its click listener is attached either
 * way.
 */
@Suppress("UNUSED_PARAMETER")
class FakeAppDialog(context: Context, item: FakeableItem?, fakeable: Boolean, val _fakeApp: FakeApp, val showDeleteButton: Boolean = true) : BriroZoDialog(context, item, fakeable) {
    /**
     * Each FakeApp value supplies its own layout, which must hold every view initViews
     * dereferences for that case.
     */
    override fun getLayoutId(): Int {
        return _fakeApp.dialogLayoutId
    }

    /**
     * Loaded entries are ignored; content comes from _fakeApp.
     */
    override fun setItems(result: List<AppEntry>) {
    }

    override fun initViews() {
        // Because this when is used as a value, it must cover every FakeApp case, so a new case
        // needs a branch here; its result is also passed as a ClickLogger to
        // FakeAppDialogClickListener. Both calendar cases share one class, and the widget case
        // passes true.
        val actions = when (_fakeApp) {
            FakeApp.YJAPP -> AppDialogActions(context)
            FakeApp.SHOPPING -> ShoppingDialogActions(context)
            FakeApp.YBROWSER -> BrowserDialogActions(context)
            FakeApp.YBROWSER_APP_WIDGET -> BrowserWidgetDialogActions(context)
            FakeApp.YAHOO_CALENDAR -> CalendarDialogActions(context)
            FakeApp.YAHOO_CALENDAR_WIDGET -> CalendarDialogActions(context, true)
            FakeApp.AUCTION -> AuctionDialogActions(context)
            FakeApp.PAYPAY -> PayPayDialogActions(context)
        }

        actions.showPlayStoreAndDelete()

        // Copies the FakeApp package id into the inherited packageName.
        _fakeApp.appPackageId.also { packageName = it }

        // The market and delete buttons share the one actions object created above.
        findViewById<View>(R.id.fake_resolve_show_market).setOnClickListener(TaggedClickListener(actions, this, 1))

        findViewById<View>(R.id.delete_item).apply {
            setOnClickListener(FakeAppDialogClickListener(this@FakeAppDialog, actions, 0))
            // GONE also frees the button's layout space.
            visibility = if (showDeleteButton) View.VISIBLE else View.GONE
        }

        // These lookups run for every case, but only branches that call bindAppViews need all four
        // views; a missing one fails when passed as a non-null argument.
        val appNameView = findViewById<TextView>(R.id.fake_resolve_app_name)
        val appIcon = findViewById<ImageView>(R.id.fake_resolve_app_preview)
        val banner = findViewById<ImageView>(R.id.banner)
        val textView = findViewById<TextView>(jp.co.weltalin.android.customlog.R.id.text)

        // Every branch except the one without preset resources binds all four views; the browser
        // widget and shopping cases then overwrite one field, so those writes must follow the
        // bind.
        if (_fakeApp === FakeApp.YBROWSER) {
            bindAppViews(appNameView, textView, appIcon, banner)
        } else if (_fakeApp === FakeApp.YBROWSER_APP_WIDGET) {
            bindAppViews(appNameView, textView, appIcon, banner)
            findViewById<TextView>(R.id.fake_resolve_app_title).apply {
                setText(R.string.recommend_app_select_dialog_msg_widget)
            }
        } else if (_fakeApp === FakeApp.SHOPPING) {
            bindAppViews(appNameView, textView, appIcon, banner)
            // Replaces the dialogTextId text that bindAppViews just set with a fixed literal.
            textView.text = "アプリならお得なお知らせを見逃さない"
        } else if (!_fakeApp.usePresetResources()) {
            findViewById<TextView>(R.id.fake_resolve_app_name).apply {
                setText(_fakeApp.appNameId)
            }
        } else {
            bindAppViews(appNameView, textView, appIcon, banner)
        }
    }

    /**
     * Fills all four views from _fakeApp resource ids; the name is resolved through getString, and
     * the other values are set straight from their ids.
     */
    fun bindAppViews(appNameView: TextView, textView: TextView, appIcon: ImageView, banner: ImageView) {
        appNameView.text = context.getString(_fakeApp.appNameId)
        textView.setText(_fakeApp.dialogTextId)
        appIcon.setImageResource(_fakeApp.appIconId)
        banner.setImageResource(_fakeApp.bannerId)
    }

    /**
     * With preset resources the drawable is dropped, keeping the appIconId image from
     * bindAppViews.
     */
    override fun setIcon(drawable: Drawable) {
        if (_fakeApp.usePresetResources())
            return

        findViewById<ImageView>(R.id.fake_resolve_app_preview).setImageDrawable(drawable)
    }

    /**
     * Loading, title and Play info calls from the base dialog do nothing here.
     */
    override fun showLoading() {
    }

    override fun setTitle(label: String) {
    }

    override fun showInfo(applicationInfo: GooglePlayAppInfoCache.GooglePlayAppInfo) {
    }

    companion object {
        const val DEFAULT_FLAG4 = 0
    }
}

/**
 * The delete button of a FakeAppDialog: logs the delete click, then hands the dialog to its
 * callback, as the other fake-app dialogs' delete buttons do.
 */
class FakeAppDialogClickListener(
    private val dialog: FakeAppDialog,
    private val logger: ClickLogger,
    @Suppress("UNUSED_PARAMETER") kind: Int
) : View.OnClickListener {
    /**
     * If the dialog has no callback, the click is only logged.
     */
    override fun onClick(v: View) {
        logger.showDelete()
        dialog.callback?.onReady(dialog)
    }
}
