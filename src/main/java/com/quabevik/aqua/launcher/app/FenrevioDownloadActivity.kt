/*
 * Receives fenrevio apply and import intents and either starts a FenrevioImportController on the
 * loaded home screen or passes the request on when home is not ready. handleIntent runs on create
 * and on each new intent. It takes the home activity from HomeSettingsHelper, picks a branch by
 * action, data URI and extras, and finishes unless the branch keeps the activity open for an
 * import. The downloader field holds the current import. Stop, destroy, success and error all
 * clear it. The callback either posts the result to the home screen's view model or broadcasts the
 * error, and then finishes.
 */
package com.quabevik.aqua.launcher.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.quabevik.aqua.launcher.app.fenrevio.AppliedFenrevioSuccessInfo
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioImportController
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import logging.ErrorLogger
import oneshot.SingleUseValue
import app.cache.SystemUtil
import app.fenrevio.viewmodel.FenreVioEventViewModel

class FenrevioDownloadActivity : Activity() {

    /**
     * Reloaded from HomeSettingsHelper on each handleIntent; it is null when no home activity is
     * registered.
     */
    @JvmField
    var homeActivity: HomeActivity? = null

    /**
     * Each path that replaces, completes or abandons an import sets this back to null.
     */
    @JvmField
    var downloader: FenrevioImportController? = null

    /**
     * Set only outside the apply branch, so after an apply intent it still holds the previous
     * intent's value; onImportError reads it.
     */
    @JvmField
    var isDownloadUri: Boolean = false

    @JvmField
    val downloadListener: FenrevioImportController.ImportCallback = object: FenrevioImportController.ImportCallback {
        // Reached on success. The activity always finishes here, even if bringing home to front
        // throws. A link or the gallery gives no package name, a theme file no id.
        override fun onApplyRequested(
            id: String?, packageName: String?,
            overwrite: Boolean, newPanelIndex: Int, usePanelSelected: Boolean, canApplyLockScreen: Boolean
        ) {
            val info = AppliedFenrevioSuccessInfo(id, packageName, overwrite, newPanelIndex, usePanelSelected, canApplyLockScreen)
            try {
                // Cleared before finish(), so the cancelPending in onStop and onDestroy does not
                // touch the import that just completed.
                downloader = null
                // This is a home intent limited to this package, which brings the launcher's own
                // home activity to the front.
                val intent = Intent(Intent.ACTION_MAIN).also {
                    it.addCategory(Intent.CATEGORY_HOME)
                    it.setPackage(this@FenrevioDownloadActivity.packageName)
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                homeActivity?.let { activity ->
                    val viewModel = ViewModelProvider(activity).get(FenreVioEventViewModel::class.java)
                    // With no home activity, the info is dropped and home is only brought to the
                    // front.
                    viewModel.appliedFenrevio.value = SingleUseValue(info)
                }
            } catch(e: Exception) {
                ErrorLogger.logException(e)
            }
            finish()
        }

        override fun onImportError(e: Throwable) {
            val isFromFenrevioBuzz = isDownloadUri
            // The error goes out as a broadcast to this package only, with the throwable and a
            // flag saying whether the request came from the aqua download link.
            val intent = Intent("theme_error_action").apply {
                putExtra("error_extras", e)
                putExtra("is_from_fenrevio_buzz", isFromFenrevioBuzz)
                setPackage(packageName)
            }
            sendBroadcast(intent)
            homeActivity?.onDownloadFailed(e)
            downloader = null
            finish()
        }
    }

    fun handleIntent() {
        // The branches that hand work to an import clear this, so the activity stays alive until
        // the callback finishes it.
        var needFinish = true
        val settingsHelper = LauncherApplication.HomeSettingsHelper.requireInstance()
        homeActivity = settingsHelper.homeActivity
        var fenrevioId: String? = null
        var packageName: String? = null
        val intent = intent
        val action = intent.action
        if (action == null) {
            finish()
            return
        }
        // The apply action does anything only when the desktop is loaded; otherwise the intent is
        // dropped and the activity finishes.
        if ("com.quabevik.aqua.launcher.home.intent.action.ACTION_APPLY_HPB" == action) {
            if (homeActivity != null && homeActivity!!.isDesktopLoaded) {
                val uri = intent.data
                val workspaceView = homeActivity!!.workspaceView
                homeActivity!!.resetToHomeScreen()
                val importer = FenrevioImportController(this, workspaceView, downloadListener)
                importer.downloadUri = uri
                // Any earlier import is cancelled before the new controller takes its place.
                downloader?.cancelPending()
                downloader = importer
                importer.startImport()
                needFinish = false
            }
        } else {
            val uri = intent.data
            // True only for a URI with scheme "aqua" and path exactly "/fenrevio/download".
            isDownloadUri = uri != null && "aqua" == uri.scheme && "/fenrevio/download" == uri.path

            val hasPackageName = intent.getStringExtra("packageName") != null
            val isDesktopLoaded = homeActivity != null && homeActivity!!.isDesktopLoaded
            if (hasPackageName) {
                fenrevioId = intent.getStringExtra("fenrevioId")
                packageName = intent.getStringExtra("packageName")
            } else if (isDownloadUri) {
                fenrevioId = uri!!.getQueryParameter("id")
            }
            // There are three cases: no desktop starts the install wizard, a loaded desktop
            // imports here, and anything else forwards the request as a pending download.
            if (!SystemUtil.hasDesktop()) {
                // With no id, nothing is started and the activity finishes.
                if (fenrevioId != null) {
                    // Without a desktop yet, the install wizard is started directly with the fenrevio.
                    val i = Intent(this, BrineLorActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    i.putExtra("fenrevioId", fenrevioId)
                    i.putExtra("packageName", packageName)
                    startActivity(i)
                }
            } else if (isDesktopLoaded) {
                val workspaceView: WorkspaceView?
                if (packageName != null) {
                    workspaceView = homeActivity?.workspaceView
                    homeActivity?.resetToHomeScreen()
                    val importer = FenrevioImportController(this, workspaceView, downloadListener).apply {
                        this.packageName = packageName
                    }
                    downloader?.cancelPending()
                    downloader = importer
                    importer.startImport()
                } else {
                    workspaceView = homeActivity?.workspaceView
                    homeActivity?.resetToHomeScreen()
                    val importer = FenrevioImportController(this, workspaceView, downloadListener).apply {
                        this.fenrevioId = fenrevioId
                    }
                    // An import by id starts only when none is running. Otherwise the new
                    // controller is discarded and the current import continues.
                    if (downloader == null) {
                        downloader = importer
                        importer.startImport()
                    }
                }
                needFinish = false
            } else {
                // The data URI is copied as is. Only for the IMPORT_FENREVIO_APK action are the id
                // and package extras copied as well.
                val pendingDownloadIntent = Intent("com.quabevik.aqua.launcher.home.intent.action.DOWNLOAD_PENDING_FENREVIO")
                pendingDownloadIntent.data = uri
                pendingDownloadIntent.setPackage(this.packageName)
                if (intent.action != null && "com.quabevik.aqua.launcher.home.intent.action.IMPORT_FENREVIO_APK" == intent.action) {
                    pendingDownloadIntent.putExtra("fenrevioId", intent.getStringExtra("fenrevioId"))
                            .putExtra("packageName", intent.getStringExtra("packageName"))
                }
                startActivity(pendingDownloadIntent)
            }
        }
        if (needFinish) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        downloader?.also {
            it.cancelPending()
            downloader = null
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first, so that handleIntent reads the new intent and not the
        // original one.
        setIntent(intent)
        handleIntent()
    }

    override fun onPause() {
        super.onPause()
        // Zero resources turn off the transition animation when this screen leaves.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Zero resources also remove the animation when this screen comes back.
        overridePendingTransition(0, 0)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen cancels an unfinished import. Finished ones were already cleared in
        // the callback.
        downloader?.also {
            it.cancelPending()
            downloader = null
        }
    }

}
