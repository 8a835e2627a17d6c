/*
 * Runs FIDO registration as an Android activity: on a fresh start it asks FidoRegisterViewModel
 * for a pending intent, launches it with startIntentSenderForResult, and passes the returned
 * result code and data to the view model's register call. The view model's resultUri then carries
 * a URI that AuthorizationController loads, and the base-class callbacks onLoginStart,
 * onTokenReceived and onLoginFailure end the flow. Each outcome finishes either through
 * LoginResult, when is_handle_activity_result was set, or through completeLogin. Both LiveData
 * observers are attached before getRegisterPendingIntent is called, and onActivityResult relies on
 * viewModel having been set in that same instance.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import app.data.LevelLogger
import ui.ProgressIndicator
import util.EventObserver
import app.util3.CommonUtils2
import livedata.Resource

import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.sso.AuthorizationController
import jp.co.weltalin.cybevio.sso.BaseLoginActivity
import jp.co.weltalin.cybevio.sso.LoginResult
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail
import jp.co.weltalin.cybevio.sso.YJLoginException

class FidoRegisterActivity : BaseLoginActivity() {

    /**
     * Assigned only on a fresh start; after recreation it stays null, so a FIDO result arriving
     * later is turned into LIFECYCLE_ERROR in onActivityResult.
     */
    private var viewModel: FidoRegisterViewModel? = null
    /**
     * Also null after recreation, which is why every use goes through a safe call.
     */
    private var progress: ProgressIndicator? = null
    private val loginManager: YJLoginManager = YJLoginManager.getInstance()

    private var serviceUrl: String? = null
    /**
     * When true, the activity ends through LoginResult.finishWithSuccess or finishWithFailure;
     * when false, through completeLogin.
     */
    private var isHandleActivityResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated instance restores only the two saved values and builds no view model or
        // observers, then calls finishActivity on request code 100 to close any FIDO screen it had
        // started.
        if (savedInstanceState != null) {
            // レジューム時
            serviceUrl = savedInstanceState.getString("service_url")
            isHandleActivityResult = savedInstanceState.getBoolean("is_handle_activity_result")

            // ActivityResultをキャンセルさせる
            finishActivity(REQUEST_CODE_FIDO2)
        } else {
            // 通常処理
            viewModel = ViewModelProvider(this)[FidoRegisterViewModel::class.java]
            progress = ProgressIndicator(this, TAG)

            // Missing extras give a null serviceUrl and false, so by default the flow ends through
            // completeLogin.
            serviceUrl = intent.getStringExtra("service_url")
            isHandleActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)

            // Pending Intentを取得するLiveDataを監視する
            viewModel!!.pendingIntent.observe(this, EventObserver { pendingIntent ->
                @Suppress("UNUSED_EXPRESSION")
                when (pendingIntent) {
                    is Resource.Loading -> progress?.show()
                    is Resource.Success -> {
                        // Hidden before the system FIDO screen opens; its result comes back in
                        // onActivityResult under request code 100.
                        progress?.hide()
                        // 結果が返ってくるActivity
                        startIntentSenderForResult(pendingIntent.value.intentSender, REQUEST_CODE_FIDO2, null, 0, 0, 0)
                    }
                    is Resource.Error -> {
                        LevelLogger.logError(TAG, pendingIntent.value.message)
                        progress?.hide()
                        handleFailure(pendingIntent.value)
                    }
                }
            })
            // Receives the outcome after register has processed the FIDO screen's result.
            viewModel!!.resultUri.observe(this, EventObserver { uri ->
                @Suppress("UNUSED_EXPRESSION")
                when (uri) {
                    is Resource.Loading -> progress?.show()
                    is Resource.Success -> {
                        // Success leaves the indicator shown; it is hidden later in onLoginStart,
                        // onTokenReceived or onLoginFailure.
                        AuthorizationController(this, this, "none", SSOLoginTypeDetail.FIDO)
                            .loadAuthorizationPage(uri.value)
                    }
                    is Resource.Error -> {
                        LevelLogger.logError(TAG, uri.value.message)
                        progress?.hide()
                        handleFailure(uri.value)
                    }
                }
            })
            // clientId uses !!, so a null clientId in loginManager throws here before any request
            // starts.
            viewModel!!.getRegisterPendingIntent(
                this.applicationContext,
                idTokenHint = loginManager.getRefreshTokenValue(this),
                cookies = CommonUtils2.getYahooCookie(this),
                clientId = loginManager.clientId!!,
                serviceUrl = serviceUrl
            )
        }
    }

    /**
     * Saves under the same keys createIntent writes, so onCreate reads identical names whether it
     * starts fresh or restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", isHandleActivityResult)
    }

    override fun onLoginStart() {
        progress?.hide()
        // Writes 0 to the FIDO log on success, whereas the sign activity writes the current time
        // in seconds for an invalid key.
        FidoUtil.updateFidoLog(applicationContext, 0)
        if (isHandleActivityResult) {
            // Callback
            LoginResult.finishWithSuccess(this, null)
        } else {
            completeLogin(true, true, null)
        }
    }

    /**
     * Same as onLoginStart except the received serviceUrl is passed on instead of null.
     */
    override fun onTokenReceived(serviceUrl: String) {
        progress?.hide()
        FidoUtil.updateFidoLog(applicationContext, 0)
        if (isHandleActivityResult) {
            // Callback
            LoginResult.finishWithSuccess(this, serviceUrl)
        } else {
            completeLogin(true, true, serviceUrl)
        }
    }

    override fun onLoginFailure(throwable: YJLoginException) {
        progress?.hide()
        handleFailure(throwable)
    }

    override fun getLoginTypeDetail(): SSOLoginTypeDetail = SSOLoginTypeDetail.FIDO

    override fun showProgress() {
        progress?.show()
    }

    /**
     * Every failure path here, whether a view-model error, LIFECYCLE_ERROR or onLoginFailure, ends
     * in this method.
     */
    private fun handleFailure(throwable: Throwable) {
        // すでに登録済みの場合もFIDOの状態を更新する
        if (throwable is FidoRegisterException && throwable.isAlreadyCompleted) {
            FidoUtil.updateFidoLog(applicationContext, 0)
        }

        if (isHandleActivityResult) {
            // Callback
            LoginResult.finishWithFailure(this, throwable)
        } else {
            // completeLogin gets false as its second argument here and true on the success paths.
            completeLogin(true, false, null)
        }
    }

    // 結果に応じて処理を分岐
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 is acted on; any other code does nothing after the super call.
        when (requestCode) {
            REQUEST_CODE_FIDO2 -> {
                // FIDO2 API から結果が返ってきた
                LevelLogger.logInfo(TAG, "The result was returned from FIDO API")

                // Copied into a local val so the null check lets model be used without !!.
                val model = viewModel
                if (model == null) {
                    val errorException = FidoRegisterException(FidoRegisterError.LIFECYCLE_ERROR)
                    LevelLogger.logError(TAG, errorException.message)
                    handleFailure(errorException)
                    return
                }

                val clientId = loginManager.clientId!!
                val cookie = CommonUtils2.getYahooCookie(applicationContext)
                // resultCode is not checked here, so a cancelled or failed FIDO screen is also
                // handed to register to judge.
                model.register(
                    cookies = cookie,
                    resultCode = resultCode,
                    data = data,
                    clientId = clientId
                )
            }
        }
    }

    companion object {
        private const val TAG = "FidoRegisterActivity"
        /**
         * Same value as in FidoSignActivity; each activity only checks results it launched itself.
         */
        private const val REQUEST_CODE_FIDO2 = 100

        /**
         * context is nullable here, unlike the sign version; the extra keys must match those read
         * in onCreate.
         */
        fun createIntent(context: Context?, serviceUrl: String?, isHandleActivityResult: Boolean): Intent =
            Intent(context, FidoRegisterActivity::class.java).apply {
                putExtra("service_url", serviceUrl)
                putExtra("is_handle_activity_result", isHandleActivityResult)
            }
    }
}
