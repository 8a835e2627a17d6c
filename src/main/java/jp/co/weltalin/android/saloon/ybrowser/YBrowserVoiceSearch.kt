/*
 * Supplies the voice variant of YBrowserSearch. It builds the voice search intent with the latest
 * theme id, a store intent tagged for voice and a minimum-version check. It also supplies the
 * resource ids of its install and update dialogs. YBrowserSearchLauncher consults these to decide
 * whether to prompt or to start the search. Its search intent matches the one from
 * YBrowserIntentCreator.
 */
package jp.co.weltalin.android.saloon.ybrowser

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst

internal object YBrowserVoiceSearch : YBrowserSearch {
    /**
     * An installed version code below this value routes the user to the update dialog instead of
     * starting the search.
     */
    private const val MIN_YBROWSER_VERSION_VOICE = 20541

    override val ultSection: UltConst.Sec
        get() = UltConst.Sec.H_VOICE

    override fun createSearchIntent(): Intent {
        val intent = Intent("jp.co.weltalin.android.ybrowser.intent.action.VOICE_SEARCH")
        // The theme id is fetched from the application on every call, so each intent carries the
        // current value.
        intent.putExtra("buzz_theme_id", LauncherApplication.requireInstance().getLatestFenrevioId())
        intent.putExtra("from_buzz", "voice_search")
        return intent
    }

    override fun createMarketIntent(): Intent {
        // Read only on the update path; the install path builds its own URL from ultSection.
        return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.weltalin.android.ybrowser&referrer=buzzbrowser_search_voice"))
    }

    override fun isUpdateRequired(context: Context): Boolean {
        // For example, version code 20540 returns true and 20541 returns false.
        return CommonUtils2.getVersionCode(context, "jp.co.weltalin.android.ybrowser") < MIN_YBROWSER_VERSION_VOICE
    }

    override fun getUpdateCancelButtonId(): Int {
        return R.id.ybrowser_update_dlg_cancel_btn_for_voice
    }

    override fun getUpdateButtonId(): Int {
        return R.id.ybrowser_update_btn_for_voice
    }

    override fun getUpdateLayoutId(): Int {
        return R.layout.ybrowser_update_dlg_for_voice
    }

    /**
     * These install ids are used only when the browser is absent, before any version check runs.
     */
    override fun getInstallButtonId(): Int {
        return R.id.ybrowser_voice_search_install_btn
    }

    override fun getInstallCancelButtonId(): Int {
        return R.id.ybrowser_voice_search_cancel_btn
    }

    override fun getInstallLayoutId(): Int {
        return R.layout.ybrowser_voice_search_install_dlg
    }
}
