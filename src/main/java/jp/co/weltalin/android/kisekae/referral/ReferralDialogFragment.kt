/*
 * Shows a dialog for sharing a theme. onCreateDialog reads the flow, theme id and image URL from
 * the fragment arguments, loads the screenshot with OkHttp, registers an install receiver and
 * wires each share button to a handler. Each handler logs a click through UltTracker, adds a
 * channel suffix to the share URL, percent-encodes it and passes it to ShortUrlClient. The
 * shortening callback sets resultReceived and launches an intent built from the short link, or
 * from the unshortened link when the short one is null. logger and dialogProcess are lateinit, so
 * the handlers depend on onCreateDialog having reached its end.
 */
package jp.co.weltalin.android.kisekae.referral

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import app.util4.PackageUtils

import com.quabevik.aqua.launcher.buzzhome.R

import app.dialog.AlertController2
import app.dialog.ProgressDialog

import jp.co.weltalin.android.customlog.R as CustomLogR
import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients
import jp.co.weltalin.android.ult.UltConst

import kotlin.jvm.internal.Ref

import app.launcher.LauncherHelper

import okhttp3.OkHttpClient
import okhttp3.Request

import app.receiver.AppInstallReceiver

import sharing.ShareIntentFactory

import shorturl.ShortUrlClient

import ui.ToastUtils

import app.quasalio.UltTracker

import app.util.LauncherUtils

// The helper was built with (context, flow) and keeps them as primary and secondary.
private val LauncherHelper.context get() = primary as Context
/**
 * Both casts throw ClassCastException if the helper was built with values of other types.
 */
private val LauncherHelper.flow get() = secondary as Flow

/**
 * The fragment arguments supply flow, theme_id, image_url and hash_tags, and the fragment writes
 * do_not_show_again back into them.
 */
class ReferralDialogFragment : DialogFragment() {

    val linkCreator = ShortUrlClient()
    lateinit var logger: LauncherHelper
    lateinit var broadcastReceiver: BroadcastReceiver
    lateinit var dialogProcess: ProgressDialog
    /**
     * Any shortening callback sets this to true, and so does dismissing the progress dialog.
     */
    var resultReceived = false
    /**
     * Stays -1 until onCreateDialog reads it. Bundle.getLong returns 0 when theme_id is absent.
     */
    var themeId = -1L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, a plain default dialog is returned.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        // A missing flow argument, or one of the wrong type, falls back to SWITCH_THEME.
        val flow = (arguments?.getSerializable("flow") as? Flow) ?: Flow.SWITCH_THEME
        // With null arguments nothing below runs, so logger, broadcastReceiver and dialogProcess
        // stay uninitialized.
        arguments?.let { args ->
            themeId = args.getLong("theme_id")

            // Each time the dialog is created, a view event is logged for the flow's page type.
            logger = LauncherHelper(context, flow).also {
                UltTracker.logViewForType(it.context, it.flow.pageType)
            }

            @SuppressLint("InflateParams")
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_referral, null)

            val screenShot = contentView.findViewById<ImageView>(R.id.screenshot)
            val imageUrl = if (arguments?.containsKey("image_url") == true) args.getString("image_url") else null
            // This early return happens after logger is set but before the receiver and
            // dialogProcess exist.
            if (imageUrl == null) {
                return super.onCreateDialog(savedInstanceState)
            }

            OkHttpClients.apply {
                // Callbacks are posted to the activity's UI thread. If the activity is gone, the
                // safe call skips them.
                val dispatcher = MainThreadDispatcher { activity?.runOnUiThread(it) }
                val client: OkHttpClient = OkHttpClients.createBuilder().build()
                val request: Request = Request.Builder().run {
                    url(imageUrl)
                    build()
                }
                // The request runs asynchronously, and BitmapCallback receives the screenshot view
                // to fill.
                client.newCall(request).enqueue(BitmapCallback(dispatcher, screenShot))
            }

            contentView.findViewById<TextView>(CustomLogR.id.title).text = getString(flow.titleId)

            // Listens for the broadcast that the chooser PendingIntent in onOtherClicked sends
            // once a target is picked.
            broadcastReceiver = AppInstallReceiver(logger).also {
                context.registerReceiver(it, IntentFilter("jp.co.weltalin.android.kisekae.share.app.chooser"))
            }

            if (this.context != null) {
                dialogProcess = ProgressDialog(context).apply {
                    // Dismissing the progress dialog by any means also counts as having a result.
                    setOnDismissListener { resultReceived = true }
                }
            }

            // The build type is fixed here, so this is only true for staging builds
            val isStaging = "production" == "staging"
            // Picks the host segment used inside the encoded src parameter.
            val target = if (isStaging) "stage0" else "m"
            // The base address, then the percent-encoded promotion path, then the theme id and
            // flow.typeParameter. For theme 42 the src value ends in "%2F42" followed by the type
            // parameter. Each handler appends its own suffix such as "_line".
            val shareUrl = StringBuilder(
                    "${if (isStaging) "https://links.example/r/staging" else "https://links.example/r/production"}?src=https%3A%2F%2F" +
                            "$target.promo.example%2Fpromotion%2Fjp%2F")
                    .append(themeId)
                    .append(flow.typeParameter)
                    .toString()

            contentView.findViewById<View>(R.id.setting).apply {
                // The button is hidden when the package is not installed at build time.
                if (PackageUtils.isPackageInstalled(context, "jp.naver.line.android")) setOnClickListener { onLineClicked(shareUrl, contentView) }
                else visibility = View.GONE
            }

            contentView.findViewById<View>(R.id.x).setOnClickListener { onTwitterClicked(shareUrl) }

            // The suffix is added here once, so onFacebookClicked shortens url without adding
            // another.
            val facebookLink = shareUrl + "_facebook"
            // A mutable holder lets onFacebookClicked replace the intent with one built from the
            // short link. Later clicks reuse that replaced intent.
            val facebookIntent = Ref.ObjectRef<Intent?>().apply {
                element = intentFactory.createFacebookIntent(facebookLink)
            }
            contentView.findViewById<View>(R.id.facebook).apply {
                // The button is hidden when the factory cannot build an intent.
                if (facebookIntent.element == null) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setOnClickListener { onFacebookClicked(facebookLink, facebookIntent) }
                }
            }

            // Handler() binds to the looper of the thread building the dialog. onCopyClicked uses
            // it to run clipboard work back on that thread.
            val handler = Handler()
            contentView.findViewById<View>(R.id.copy).setOnClickListener { onCopyClicked(shareUrl, handler, it) }
            contentView.findViewById<View>(R.id.other).setOnClickListener { onOtherClicked(shareUrl, it) }

            contentView.findViewById<View>(R.id.close).setOnClickListener {
                dismiss()
            }

            // The choice is written into the arguments bundle, where the caller can read it after
            // dismissal.
            contentView.findViewById<CheckBox>(R.id.do_not_show_again).setOnCheckedChangeListener { _, value ->
                arguments?.putBoolean("do_not_show_again", value)
            }

            val d = AlertController2.Builder(context).apply {
                params.customView = contentView
            }
            return d.create()
        }
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Shows progress, logs the click, then shares a shortened link through a view intent aimed at
     * the same package checked in onCreateDialog.
     */
    fun onLineClicked(url: String, anchor: View) {
        showProgress()
        UltTracker.logClickCustom(logger.context, logger.flow.pageType, logger.flow.sec, UltConst.Slk.LINE, hashMapOf(UltConst.Key.THEME_ID.value to "$themeId"))

        val lineLink = "${url}_line"
        // The link is percent-encoded before it is shortened
        linkCreator.shorten(lineLink.replace("/", "%2F").replace(":", "%3A").replace("?", "%3F").replace("=", "%3D"), "production") { shortLink: String?, isError: Boolean ->
            Unit.also {
                resultReceived = true
                dismissProgress()

                if (!isError) {
                    val link = shortLink ?: lineLink
                    val anchorContext = anchor.context
                    // "%20" is a space that is already encoded, because the message goes straight
                    // into the URI path below.
                    val message = "ThemeAppで、このステキなホーム画面をチェック！%20$link"
                    // The installation is checked again because it may have changed after the
                    // dialog was built. If it is gone, a toast is shown and the null intent makes
                    // launchIntent do nothing.
                    val intent = if (!PackageUtils.isPackageInstalled(anchorContext, "jp.naver.line.android")) {
                        Toast.makeText(anchorContext, R.string.not_installed_line, Toast.LENGTH_LONG).show()
                        null
                    } else {
                        Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse("line://msg/text/$message")
                            setPackage("jp.naver.line.android")
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    }
                    launchIntent(intent)
                }
            }
        }
    }

    fun onOtherClicked(url: String, anchor: View) {
        showProgress()
        UltTracker.logClickCustom(logger.context, logger.flow.pageType, logger.flow.sec, UltConst.Slk.OTHER, hashMapOf(UltConst.Key.THEME_ID.value to "$themeId"))

        val otherLink = "${url}_other"
        linkCreator.shorten(otherLink.replace("/", "%2F").replace(":", "%3A").replace("?", "%3F").replace("=", "%3D"), "production") { shortLink: String?, isError: Boolean ->
            Unit.also {
                resultReceived = true
                dismissProgress()

                if (!isError) {
                    val link = shortLink ?: otherLink
                    val shareText = "ThemeAppで、このステキなホーム画面をチェック！\n$link"
                    val builder = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)
                    }
                    // Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Its
                    // broadcast reaches the AppInstallReceiver registered in onCreateDialog.
                    val intent = PendingIntent.getBroadcast(anchor.context, 99, Intent("jp.co.weltalin.android.kisekae.share.app.chooser"), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    val chooser = Intent.createChooser(builder, "共有するアプリを選択", intent.intentSender)
                    launchIntent(chooser)
                }
            }
        }
    }

    /**
     * No progress dialog is shown here. The clipboard write and toast are posted through handler
     * instead of running on the callback's thread.
     */
    fun onCopyClicked(url: String, handler: Handler, anchor: View) {
        UltTracker.logClickCustom(logger.context, logger.flow.pageType, logger.flow.sec, UltConst.Slk.SELF, hashMapOf(UltConst.Key.THEME_ID.value to "$themeId"))

        val selfLink = "${url}_self"
        linkCreator.shorten(selfLink.replace("/", "%2F").replace(":", "%3A").replace("?", "%3F").replace("=", "%3D"), "production") { shortLink: String?, isError: Boolean ->
            Unit.also {
                resultReceived = true
                if (!isError) {
                    handler.post {
                        val link = shortLink ?: selfLink
                        val shareText = "ThemeAppで、このステキなホーム画面をチェック！\n$link"
                        val cliplink = ClipData.newPlainText("", shareText)
                        val cm = anchor.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.setPrimaryClip(cliplink)
                        ToastUtils.showMessage(anchor, "コピーしました")
                    }
                }
            }
        }
    }

    private fun onTwitterClicked(url: String) {
        showProgress()
        UltTracker.logClickCustom(logger.context, logger.flow.pageType, logger.flow.sec, UltConst.Slk.TWITTER, hashMapOf(UltConst.Key.THEME_ID.value to "$themeId"))

        val twitterLink = "${url}_twitter"
        linkCreator.shorten(twitterLink.replace("/", "%2F").replace(":", "%3A").replace("?", "%3F").replace("=", "%3D"), "production") { shortLink: String?, isError: Boolean ->
            Unit.also {
                resultReceived = true
                dismissProgress()

                if (!isError) {
                    val link = shortLink ?: twitterLink
                    // When hash_tags is missing, the encoded tag part is "#ThemeApp " with a
                    // trailing space.
                    val hashtag = arguments?.getString("hash_tags") ?: ""
                    // With hash_tags "spring", Uri.encode produces "%23ThemeApp%20spring", which
                    // is followed by an encoded space, a newline and the link.
                    val shareText = StringBuilder("ThemeAppで、このステキなホーム画面をチェック！\n")
                            .append(Uri.encode("#ThemeApp $hashtag"))
                            .append("%20\n").append(link).toString()
                    // If the app package is installed, its post URI is used; otherwise the web
                    // share URL opens in a browser.
                    val intent = if (PackageUtils.isPackageInstalled(logger.context, "com.twitter.android")) {
                        Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("twitter://post?message=$shareText")
                            setPackage("com.twitter.android")
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    } else {
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/share?text=$shareText")).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    }
                    launchIntent(intent)
                }
            }
        }
    }

    /**
     * [clicked] is the tapped view; the share does not use it.
     */
    fun onFacebookClicked(url: String, facebookIntent: Ref.ObjectRef<Intent?>, @Suppress("UNUSED_PARAMETER") clicked: View? = null) {
        showProgress()
        UltTracker.logClickCustom(logger.context, logger.flow.pageType, logger.flow.sec, UltConst.Slk.FACEBOOK, hashMapOf(UltConst.Key.THEME_ID.value to "$themeId"))

        linkCreator.shorten(url.replace("/", "%2F").replace(":", "%3A").replace("?", "%3F").replace("=", "%3D"), "production") { shortLink: String?, isError: Boolean ->
            Unit.also {
                resultReceived = true
                dismissProgress()

                if (!isError) {
                    val link = shortLink
                    // A null short link keeps the intent built earlier, which holds the
                    // unshortened link.
                    if (link != null) {
                        facebookIntent.element = intentFactory.createFacebookIntent(link)
                    }
                    launchIntent(Intent.createChooser(facebookIntent.element, "ThemeAppで、このステキなホーム画面をチェック！"))
                }
            }
        }
    }

    /**
     * Needs dialogProcess, which is only set when onCreateDialog got past the image URL check.
     */
    fun showProgress() {
        if (!dialogProcess.isShowing) {
            dialogProcess.show()
        }
    }

    private fun dismissProgress() {
        if (dialogProcess.isShowing) {
            dialogProcess.dismiss()
        }
    }

    private fun launchIntent(intent: Intent?) {
        // Nothing is started if the fragment has no context or the intent is null.
        context?.also { if (intent != null) LauncherUtils.startActivitySafely(it, intent, true) }
    }

    override fun onDestroy() {
        // The receiver is only registered once the dialog content was built
        if (::broadcastReceiver.isInitialized) {
            // If the fragment is already detached, the null context skips unregistering.
            context?.unregisterReceiver(broadcastReceiver)
        }
        super.onDestroy()
    }

    companion object {
        /**
         * One factory is shared by every instance of the fragment.
         */
        val intentFactory = ShareIntentFactory()
    }
}
