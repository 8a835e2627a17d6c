/*
 * Runs cookie issuance in the background and shows its outcome. The ViewModel's issueCookie runs
 * on its executor and reports Loading, Success or Error through the observed result. Loading puts
 * up a progress dialog, while Success and Error take it down, notify the listener held by
 * YJLoginManager's notification, and finish the activity. Issuance starts only on a fresh
 * creation, so a recreated activity observes the existing ViewModel instead of issuing again.
 */
package jp.co.weltalin.cybevio.sso

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import livedata.Resource
import util.EventObserver
import jp.co.weltalin.cybevio.YJLoginManager
import app.data.LevelLogger

internal class IssueCookieActivity : FragmentActivity() {
    /**
     * Cookie発行の管理をします
     * - 処理中画面の表示
     * - 処理結果のコールバック
     */

    private lateinit var viewModel: ExecutorViewModel
    private val loginManager: YJLoginManager = YJLoginManager.getInstance()
    private var progressDialog: ProgressDialogFragment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ExecutorViewModel::class.java]
        viewModel.result.observe(this, EventObserver {
            when (it) {
                is Resource.Loading -> {
                    // Kept in a field so that the later Success or Error branch can dismiss the
                    // same dialog.
                    progressDialog = ProgressDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString("Message", "通信中...")
                        }
                    }
                    supportFragmentManager.beginTransaction()
                        .add(progressDialog!!, DIALOG_TAG)
                        .commitAllowingStateLoss()
                }
                is Resource.Success -> {
                    progressDialog?.dismiss()
                    // If getNotification() or its listener is null, no callback fires and the
                    // activity still finishes.
                    loginManager.getNotification()?.let {
                        it.listener?.onLogout()
                    }
                    finish()
                }
                is Resource.Error -> {
                    progressDialog?.dismiss()
                    val throwable: Throwable = it.value
                    LevelLogger.logError(TAG, throwable.message)
                    // Only an IssueCookieException carries an IssueCookieError to pass on, so any
                    // other throwable is just logged before finishing.
                    if (throwable is IssueCookieException) {
                        loginManager.getNotification()?.let {
                            val error: IssueCookieError = throwable.error
                            it.listener?.onIssueCookieError(error)
                        }
                    }
                    finish()
                }
            }
        })
        if (savedInstanceState == null) {
            viewModel.executor.execute { viewModel.issueCookie() }
        }
    }

    companion object {
        private const val TAG = "IssueCookieActivity"
        /**
         * This expands to "jp.co.weltalin.cybevio.sso.IssueCookieActivity.dialog".
         */
        private const val DIALOG_TAG = "jp.co.weltalin.cybevio.sso.$TAG.dialog"
    }
}
