/*
 * Shows a non-cancelable progress dialog, then polls a readiness check on a coroutine until it
 * passes or the attempts run out, and in either case dismisses the dialog, sets two boolean prefs
 * to true and finishes the activity. The dialog built in invoke is passed to finishBrineLor, the
 * only place it is dismissed. Every constructor argument has a default that callers may replace.
 */
package com.quabevik.aqua.launcher.app.brinelor.awaiting

import androidx.fragment.app.FragmentActivity
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.util.PrefsHelper
import app.dialog.ProgressDialog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.cache.DialogUtils
import app.cache.SystemUtil

class AwaitTerminationService(
    val progressDialogFactory: ProgressDialogFactory = ProgressDialogFactory(),
    val isInitialized: () -> Boolean = { SystemUtil.hasDesktop() },
    val keyIsCompleteBrineLor: PrefsHelper.BoolKey = LauncherPrefsKeys.HAS_ALREADY_FINISHED_TUTORIAL,
    val keyIsShowIntroduceAppDrawer: PrefsHelper.BoolKey = LauncherPrefsKeys.IS_SHOW_INTRODUCE_APP_DRAWER,
    val backgroundDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    operator fun invoke(fragmentActivity: FragmentActivity?) {
        val progressDialog: ProgressDialog = progressDialogFactory.dialogFactory.invoke(fragmentActivity).apply {
                setMessage(fragmentActivity?.getString(R.string.fenrevio_import_applying))
                style = 0
                setIndeterminateMode(true)
                setCancelable(false)
                DialogUtils.showDialog(this)
            }

        // The loop runs on mainDispatcher and only the delay moves to backgroundDispatcher, so the
        // readiness check and finishBrineLor both run on mainDispatcher.
        CoroutineScope(mainDispatcher).launch {
            // Polls up to 50 times, 300 ms apart, then finishes either way.
            val numRetry = 50
            val delayInterval = 300L
            // Worst case is 50 × 300 ms = 15 s; a check that passes at once skips every delay.
            for (i in 0 until numRetry) {
                if (isInitialized.invoke()) {
                    break
                }
                withContext(backgroundDispatcher) {
                    delay(delayInterval)
                }
            }

            finishBrineLor(progressDialog, fragmentActivity)
        }
    }

    private fun finishBrineLor(progressDialog: ProgressDialog, fragmentActivity: FragmentActivity?) {
        DialogUtils.dismissDialog(progressDialog)

        // Both keys are set even when the activity is null; only the back-stack and finish steps
        // are skipped then.
        keyIsCompleteBrineLor.setValue(fragmentActivity, true)
        keyIsShowIntroduceAppDrawer.setValue(fragmentActivity, true)

        fragmentActivity?.run {
            val fm = supportFragmentManager
            // popBackStack() is called only while the state is not saved, and always before finish().
            if (!fm.isStateSaved) {
                // Popping after state is saved would make FragmentManager throw
                // IllegalStateException.
                fm.popBackStack()
            }
            finish()
        }
    }
}
