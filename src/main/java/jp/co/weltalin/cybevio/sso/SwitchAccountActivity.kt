/*
 * Switches to the account whose user ID arrives in the intent, then closes itself. On first
 * creation it queues work on the ViewModel's executor. That work builds an IssueCookieRequest from
 * the stored token, nonce, scheme and client ID and calls switchAccount. Results return through
 * the ViewModel's result LiveData, which drives a progress dialog and the notification's tracking
 * data and listener before finish.
 */
package jp.co.weltalin.cybevio.sso

import android.os.Bundle
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.cybevio.YJLoginManager
import app.data.LevelLogger
import app.oidc.IdToken
import request.IssueCookieRequest
import util.Event
import util.EventObserver
import livedata.Resource

internal class SwitchAccountActivity : FragmentActivity() {
    private lateinit var viewModel: SwitchAccountViewModel

    /**
     * Set when Loading arrives and dismissed on Success or Error.
     */
    private var dialogFragment: ProgressDialogFragment? = null
    private val loginManager = YJLoginManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(SwitchAccountViewModel::class.java)
        viewModel.result.observe(
            this,
            EventObserver { result ->
                when (result) {
                    is Resource.Loading -> {
                        // The dialog reads its text from the "Message" argument.
                        dialogFragment = ProgressDialogFragment().apply {
                            arguments = (Bundle().apply {
                                putString("Message", "通信中...")
                            })
                        }
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.add(dialogFragment!!, "jp.co.weltalin.cybevio.sso.SwitchAccountActivity.dialog")
                        transaction.commit()
                    }
                    is Resource.Success -> {
                        dialogFragment?.dismiss()

                        // notification may be null, in which case the switch succeeds without
                        // tracking or listener calls.
                        loginManager.notification?.run {
                            trackingData.postValue(mapOf("event" to "onSwitchSuccess"))
                            listener?.onLoginSuccess(SSOLoginTypeDetail.SWITCH_ACCOUNT)
                        }

                        finish()
                    }
                    is Resource.Error -> {
                        dialogFragment?.dismiss()

                        // Only a SwitchAccountException reaches the listener. Other failures, such
                        // as an IllegalStateException from checkNotNull on a missing value, are
                        // only logged before the activity finishes.
                        val throwable = result.value
                        LevelLogger.logError("SwitchAccountActivity", throwable.message)
                        if (throwable is SwitchAccountException) {
                            loginManager.notification?.run {
                                val error = throwable.error
                                trackingData.postValue(mapOf("event" to "onSwitchFailure", "error" to error))
                                listener?.onSwitchAccountError(error)
                            }
                        }

                        finish()
                    }
                }
            }
        )

        // 初回生成時のみ切り替えを実行する
        if (null == savedInstanceState) {
            // Skipped on re-creation, so a configuration change does not start a second switch;
            // the ViewModel survives and still delivers its result.
            val yid = intent.getStringExtra(EXTRA_YID)
            val model = viewModel

            // 切り替え処理はバックグラウンドで実行する
            model.executor.execute {
                // Posted from the background thread, so postValue is needed. Loading shows the
                // progress dialog before any network work.
                model.mutableResult.postValue(Event(Resource.Loading))
                try {
                    val context = model.getApplication<Application>()
                    // checkNotNull throws IllegalStateException if the yid extra or any stored
                    // value is missing, and the catch turns that into an Error result.
                    val idToken = checkNotNull(model.authStore.getIdTokenStringForYid(context, checkNotNull(yid)))
                    val request = IssueCookieRequest(
                        idToken = idToken,
                        nonce = checkNotNull(model.authStore.getSharedSnonce(context)),
                        display = "suggest",
                        customUriScheme = checkNotNull(model.loginManager.customUriScheme),
                        clientId = checkNotNull(model.loginManager.clientId),
                        sdkVersion = "6.7.4",
                        loginTypeDetail = SSOLoginTypeDetail.SWITCH_ACCOUNT,
                        version = IdToken(idToken).version
                    )
                    model.switchAccount(yid, request)
                    model.mutableResult.postValue(Event(Resource.Success(Unit)))
                } catch (e: Exception) {
                    model.mutableResult.postValue(Event(Resource.Error(e)))
                }
            }
        }
    }

    companion object {

        /**
         * 切り替え先のユーザーのID
         */
        private const val EXTRA_YID = "EXTRA_YID"

    }
}
