/*
 * Decides how to re-establish a single sign-on session and reports the outcome either back to the
 * caller or through completeLogin. onPostCreate reads the launch extras, attaches two observers to
 * IssueRefreshTokenViewModel and then either asks it whether FIDO verification is available or
 * goes straight to the refresh-token flow. A true availability result launches FidoSignActivity;
 * any other result falls back to startRefreshTokenLogin, which drives an AuthorizationController.
 * Sign failures are shown in ErrorDialogFragment under request codes that the dialog callbacks map
 * to retrying, finishing or opening a help page. After a completed login with prompt "login", a
 * second view model check may launch FidoPromotionActivity, whose returned URL is reported the
 * same way.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import util.LauncherUtils
import jp.co.weltalin.cybevio.sso.fido.ErrorDialogTitle
import jp.co.weltalin.cybevio.sso.fido.FidoPromotionActivity
import jp.co.weltalin.cybevio.sso.fido.FidoSignActivity
import jp.co.weltalin.cybevio.sso.fido.FidoSignException
import androidx.lifecycle.Observer
import livedata.Resource

/**
 * リフレッシュトークンを発行するActivity.
 */
class IssueRefreshTokenActivity :
    BaseLoginActivity(),
    ErrorDialogFragment.ErrorDialogListener {
    /**
     * Set to FIDO just before FidoSignActivity is launched and back to REFRESH_TOKEN_LOGIN by each
     * startRefreshTokenLogin call; getLoginTypeDetail reports whichever value is current.
     */
    private var loginType : SSOLoginTypeDetail = SSOLoginTypeDetail.REFRESH_TOKEN_LOGIN

    private var serviceUrl: String? = null
    /**
     * Kept only so onKeyUp can reach the controller's web view; it is replaced on every
     * startRefreshTokenLogin call and stays null until the first one.
     */
    private var loginHandler: AuthorizationController? = null
    /**
     * When true, outcomes go back to the launching activity through LoginResult and this activity
     * finishes; when false, they go through completeLogin.
     */
    private var isHandleActivityResult = false
    /**
     * Empty when the "prompt" extra is missing; it is passed to both AuthorizationController and
     * FidoSignActivity, and only the value "login" enables the promotion check.
     */
    private var prompt = ""

    override fun onLoginStart() {
        // Reports success with no service URL, so a caller that handles the activity result
        // receives LoginResult.Success(null).
        returnLoginResult(null)
    }

    override fun onLoginFailure(yjLoginException: YJLoginException) {
        if (isHandleActivityResult) {
            // The failure path differs from returnLoginResult only here: finishWithFailure instead
            // of finishWithSuccess, and false instead of true as the second completeLogin
            // argument.
            LoginResult.finishWithFailure(this, yjLoginException)
        } else {
            completeLogin(true, false, null)
        }
    }

    override fun onTokenReceived(serviceUrl: String) {
        returnLoginResult(serviceUrl)
    }

    override fun getLoginTypeDetail() = loginType

    override fun onLoginComplete() {
        hideProgress()
        // After an explicit login, check whether the FIDO promotion should be displayed.
        if (fidoPromotionEnabled && prompt == "login") {
            // The answer arrives asynchronously in the checkResultLiveData observer; if it is not
            // Success(true), nothing further happens from this call.
            viewModel.shouldDisPlayFidoPromotion(applicationContext)
        }
    }

    override fun onRetry(fragment: ErrorDialogFragment) {
        // Only the sign-error dialog offers the help action; for other request codes this callback
        // does nothing.
        if (fragment.errorDialogConfig.requestCode == REQUEST_CODE_DISPLAY_SIGN_ERROR) {
            // The help page is chosen by device class, with tablets getting a different article
            // path than phones.
            val ssoHelpUrl =
                if (LauncherUtils.isTablet(applicationContext)) "https://support.example/PccLogin/s/article/H000013518"
                else "https://support.example/SccLogin/s/article/H000013518"
            // The activity finishes before the help page opens, so returning from the browser does
            // not land back on this screen.
            finish()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ssoHelpUrl))
            // Launches the viewer in a separate task, because this activity has already been asked
            // to finish.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            startActivity(intent)
        }
    }

    override fun onDismissed(fragment: ErrorDialogFragment) {
        // Dismissing after a sign error or an environment error falls back to the refresh-token
        // flow instead of retrying FIDO, while a credential read timeout simply finishes.
        when (fragment.errorDialogConfig.requestCode) {
            REQUEST_CODE_DISPLAY_SIGN_ERROR ->
                startRefreshTokenLogin()

            REQUEST_CODE_DISPLAY_READ_CREDENTIAL_TIMEOUT_ERROR ->
                finish()

            REQUEST_CODE_CREATE_OPERATIONAL_ENVIRONMENT_ERROR ->
                startRefreshTokenLogin()

            else -> Unit
        }
    }

    override fun onCancelled(fragment: ErrorDialogFragment) {
        // Cancelling any of the three error dialogs ends the activity without a result being set
        // here.
        when (fragment.errorDialogConfig.requestCode) {
            REQUEST_CODE_DISPLAY_SIGN_ERROR,
            REQUEST_CODE_DISPLAY_READ_CREDENTIAL_TIMEOUT_ERROR,
            REQUEST_CODE_CREATE_OPERATIONAL_ENVIRONMENT_ERROR -> {
                finish()
            }

            else -> Unit
        }
    }

    private lateinit var viewModel: IssueRefreshTokenViewModel
    /**
     * This default is always overwritten in onPostCreate, where a missing extra yields false, not
     * true.
     */
    private var fidoReauthenticationEnabled = true
    private var fidoPromotionEnabled = false
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Both observers are attached before mayVerifyForFidoAvailable runs at the end of this
        // method, so its posted answer has a receiver.
        viewModel = ViewModelProvider(this).get(IssueRefreshTokenViewModel::class.java)
        viewModel.checkResultLiveData.observe(
            this,
            Observer<Resource<Boolean>> {
                // Only Success(true) acts; Success(false) and any non-success resource are
                // ignored, leaving the activity as it is.
                when {
                    (it is Resource.Success && it.value) -> {
                        val intent = Intent(applicationContext, FidoPromotionActivity::class.java)
                        intent.putExtra("service_url", serviceUrl)
                        startActivityForResult(intent, REQUEST_CODE_START_FIDO_PROMOTION_ACTIVITY)
                    }
                }
            }
        )
        viewModel.stateResultLiveData.observe(
            this,
            Observer<Resource<Boolean>> {
                // The else branch covers Success(false) as well as every non-success resource, so
                // any failure of the availability check falls back to the refresh-token login.
                when {
                    (it is Resource.Success && it.value) -> {
                        hideProgress()
                        // Switched before launch so that getLoginTypeDetail reports FIDO while the
                        // sign activity is running.
                        loginType = SSOLoginTypeDetail.FIDO
                        val intent =
                            FidoSignActivity.createIntent(applicationContext, serviceUrl, true, prompt)
                        startActivityForResult(intent, REQUEST_CODE_START_FIDO_SING_ACTIVITY)
                    }

                    else -> {
                        startRefreshTokenLogin()
                    }
                }
            }
        )

        // These keys must match those written by createIntent; all values are read from the
        // launching intent.
        serviceUrl = intent.getStringExtra("service_url")
        isHandleActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)
        fidoReauthenticationEnabled = intent.getBooleanExtra("fido_reauthentication_enabled", false)
        prompt = intent.getStringExtra("prompt") ?: ""
        fidoPromotionEnabled = intent.getBooleanExtra("fido_promotion_enabled", false)

        // Exactly one of the two flows starts here: with reauthentication disabled, no FIDO check
        // is made at all.
        if (fidoReauthenticationEnabled) {
            viewModel.mayVerifyForFidoAvailable(applicationContext)
        } else {
            startRefreshTokenLogin()
        }
    }

    private fun startRefreshTokenLogin() {
        loginType = SSOLoginTypeDetail.REFRESH_TOKEN_LOGIN
        // A fresh controller is built on every call, so a retry after a dismissed error dialog
        // starts authorization from scratch.
        val controller = AuthorizationController(this, this, prompt, loginType)
        loginHandler = controller
        // The hint must be set before startAuthorization, since it is assigned after construction
        // rather than passed in.
        controller.loginHint = serviceUrl
        controller.startAuthorization()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {
            // Uses the same keys as createIntent and onPostCreate.
            putString("service_url", serviceUrl)
            putBoolean("is_handle_activity_result", isHandleActivityResult)
            putBoolean("fido_reauthentication_enabled", fidoReauthenticationEnabled)
            putString("prompt", prompt)
            putBoolean("fido_promotion_enabled", fidoPromotionEnabled)
        }
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_CODE_START_FIDO_PROMOTION_ACTIVITY -> {
                // A cancelled promotion, a missing intent or a missing URL returns nothing here,
                // so no result is reported from this branch.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val serviceUrl = intent.getStringExtra("service_url")
                    if (serviceUrl != null) {
                        returnLoginResult(serviceUrl)
                    }
                }
            }

            REQUEST_CODE_START_FIDO_SING_ACTIVITY -> {
                // Null when the sign activity returned no intent or no LoginResult extra; that
                // case shows the same help-enabled sign error as an unclassified failure.
                val loginResult = LoginResult.getResultFromIntent(intent)
                if (loginResult == null) {
                    ErrorDialogFragment.show(
                        supportFragmentManager,
                        "IssueRefreshTokenActivity",
                        ErrorDialogFragment.ErrorDialogConfig(
                            message = "\u751f\u4f53\u8a8d\u8a3c\u306e\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3059\u308b\u5834\u5408\u306f\u30d8\u30eb\u30d7\u3092\u3054\u53c2\u7167\u304f\u3060\u3055\u3044\u3002",
                            title = ErrorDialogTitle.SIGN_ERROR.title,
                            requestCode = REQUEST_CODE_DISPLAY_SIGN_ERROR,
                            negativeButtonText = "\u30d8\u30eb\u30d7"
                        )
                    )
                    return
                }
                when (loginResult) {
                    is LoginResult.Success -> {
                        val url = loginResult.serviceUrl
                        returnLoginResult(url)
                    }

                    is LoginResult.Failure -> {
                        val causeException = loginResult.error
                        // The flags are tested in a fixed order and the first match wins:
                        // unregistered switches to refresh-token login, cancel finishes, timeout
                        // shows a dialog that finishes on dismissal, and a destroyed activity
                        // shows a dialog that falls back to refresh-token login.
                        if (causeException is FidoSignException) {
                            if (causeException.isUnregistered) {
                                startRefreshTokenLogin()
                                return
                            }
                            if (causeException.isCancel) {
                                finish()
                                return
                            }
                            if (causeException.isTimedOut) {
                                ErrorDialogFragment.show(
                                    supportFragmentManager,
                                    "IssueRefreshTokenActivity",
                                    ErrorDialogFragment.ErrorDialogConfig(
                                        message = "\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002",
                                        title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title,
                                        requestCode = REQUEST_CODE_DISPLAY_READ_CREDENTIAL_TIMEOUT_ERROR
                                    )
                                )
                                return
                            }
                            if (causeException.isActivityDestroyed) {
                                ErrorDialogFragment.show(
                                    supportFragmentManager,
                                    "IssueRefreshTokenActivity",
                                    ErrorDialogFragment.ErrorDialogConfig(
                                        message = "\u300c\u30a2\u30af\u30c6\u30a3\u30d3\u30c6\u30a3\u3092\u4fdd\u6301\u3057\u306a\u3044\u300d\u304c\u6709\u52b9\u306b\u306a\u3063\u3066\u3044\u308b\u304b\u3001\u307e\u305f\u306f\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u3059\u3002",
                                        title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title,
                                        requestCode = REQUEST_CODE_CREATE_OPERATIONAL_ENVIRONMENT_ERROR
                                    )
                                )
                                return
                            }
                        }

                        // Reached by any FidoSignException with none of the four flags set and by
                        // every other error type, including a null one.
                        ErrorDialogFragment.show(
                            supportFragmentManager,
                            "IssueRefreshTokenActivity",
                            ErrorDialogFragment.ErrorDialogConfig(
                                message = "\u751f\u4f53\u8a8d\u8a3c\u306e\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3059\u308b\u5834\u5408\u306f\u30d8\u30eb\u30d7\u3092\u3054\u53c2\u7167\u304f\u3060\u3055\u3044\u3002",
                                title = ErrorDialogTitle.SIGN_ERROR.title,
                                requestCode = REQUEST_CODE_DISPLAY_SIGN_ERROR,
                                negativeButtonText = "\u30d8\u30eb\u30d7"
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val webView = loginHandler?.webView
        when {
            // Back first walks the login web view's history; only when there is none, or no
            // controller exists yet, does the default key handling run.
            webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() -> {
                webView.goBack()
                return true
            }

            else -> {
                return super.onKeyUp(keyCode, event)
            }
        }
    }

    private fun returnLoginResult(afterServiceUrl: String?) {
        if (isHandleActivityResult) {
            // Success reports the service URL through setResult with RESULT_OK and finishes.
            LoginResult.finishWithSuccess(this, afterServiceUrl)
        } else {
            // The first argument is true on both success and failure paths; the second marks
            // success.
            completeLogin(true, true, afterServiceUrl)
        }
    }

    companion object {
        /**
         * Activity launches use the 100 range and error dialogs the 200 range, so onActivityResult
         * and the dialog callbacks each route on distinct codes.
         */
        private const val REQUEST_CODE_START_FIDO_PROMOTION_ACTIVITY = 100
        private const val REQUEST_CODE_START_FIDO_SING_ACTIVITY = 101
        private const val REQUEST_CODE_DISPLAY_SIGN_ERROR = 200
        private const val REQUEST_CODE_DISPLAY_READ_CREDENTIAL_TIMEOUT_ERROR = 201
        private const val REQUEST_CODE_CREATE_OPERATIONAL_ENVIRONMENT_ERROR = 202

        /**
         * Defaults give an empty prompt and no promotion; the extra keys must match those read in
         * onPostCreate and saved in onSaveInstanceState.
         */
        fun createIntent(
            context: Context,
            serviceUrl: String?,
            isHandleActivityResult: Boolean,
            fidoReauthenticationEnabled: Boolean,
            prompt: String = "",
            fidoPromotionEnabled: Boolean = false
        ) = Intent(context, IssueRefreshTokenActivity::class.java)
            .putExtra("service_url", serviceUrl)
            .putExtra("is_handle_activity_result", isHandleActivityResult)
            .putExtra("fido_reauthentication_enabled", fidoReauthenticationEnabled)
            .putExtra("prompt", prompt)
            .putExtra("fido_promotion_enabled", fidoPromotionEnabled)
    }
}
