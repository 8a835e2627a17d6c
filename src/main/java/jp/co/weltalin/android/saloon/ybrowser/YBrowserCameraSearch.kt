/*
 * Supplies the camera variant of YBrowserSearch. It builds the camera search intent carrying the
 * latest theme id and a store intent tagged for camera. It also decides whether the installed
 * browser is too old and names the layouts and buttons of its install and update dialogs.
 * YBrowserSearchLauncher reads these values in turn to choose between a dialog and the search
 * itself.
 */
package jp.co.weltalin.android.saloon.ybrowser

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst

internal object YBrowserCameraSearch : YBrowserSearch {
    /**
     * An installed version code below this value makes isUpdateRequired true and sends the user to
     * the update dialog.
     */
    private const val MIN_YBROUWSER_VER_QR = 3000000

    override val ultSection: UltConst.Sec
        get() = UltConst.Sec.H_CAMERA

    override fun createSearchIntent(): Intent {
        val intent = Intent("jp.co.weltalin.android.ybrowser.intent.action.CAMERA_SEARCH")
        // The theme id is read from the application each time an intent is built, so it reflects
        // the latest value rather than one cached here.
        intent.putExtra("buzz_theme_id", LauncherApplication.requireInstance().getLatestFenrevioId())
        intent.putExtra("from_buzz", "cameara_search")
        return intent
    }

    override fun createMarketIntent(): Intent {
        // Used only by the update dialog; the install dialog builds its own store URL from
        // ultSection.
        return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.weltalin.android.ybrowser&referrer=buzzbrowser_search_camera"))
    }

    override fun isUpdateRequired(context: Context): Boolean {
        // Compares the browser's version code with the minimum, so a version code of 2999999 needs
        // an update and 3000000 does not.
        return CommonUtils2.getVersionCode(context, "jp.co.weltalin.android.ybrowser") < MIN_YBROUWSER_VER_QR
    }

    override fun getUpdateCancelButtonId(): Int {
        return R.id.ybrowser_update_dlg_cancel_btn_for_camera
    }

    override fun getUpdateButtonId(): Int {
        return R.id.ybrowser_update_btn_for_camera
    }

    override fun getUpdateLayoutId(): Int {
        return R.layout.ybrowser_update_dlg_for_camera
    }

    /**
     * The three install ids are read only when the browser is not installed at all.
     */
    override fun getInstallButtonId(): Int {
        return R.id.ybrowser_qr_search_install_btn
    }

    override fun getInstallCancelButtonId(): Int {
        return R.id.ybrowser_qr_search_cancel_btn
    }

    override fun getInstallLayoutId(): Int {
        return R.layout.ybrowser_qr_search_install_dlg
    }
}
