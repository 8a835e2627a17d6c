/*
 * Shows whether a FIDO credential is set up for the account, and lets the user register one, open
 * the device list or open help. On first creation it runs the FIDO sign flow. That result, and
 * later the registration result, reach onActivityResult, which calls one of the three show*Status
 * methods; each updates the status text and setting button, logs a page view and records
 * settingStatus so it survives recreation. Failures open ErrorDialogFragment with a dialog request
 * code, and the dialog callbacks use that code to close the screen, rerun the sign flow or open
 * the device page in a custom tab. On back, the result tells the caller whether the ID token
 * changed.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import customtabs.ChromeCustomTabsManager
import jp.co.weltalin.android.customlog.R
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.core.ult.StringPair
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt
import jp.co.weltalin.cybevio.sso.fido.ErrorDialogTitle
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterActivity
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterException
import jp.co.weltalin.cybevio.sso.fido.FidoSignActivity
import jp.co.weltalin.cybevio.sso.fido.FidoSignException
import ult.LinkData

/**
 * Acts as the listener for the error dialogs it shows, so their dialog request codes come back to
 * onCancelled, onDismissed and onRetry.
 */
class AccountManagementActivity : FragmentActivity(R.layout.appsso_account_management), ErrorDialogFragment.ErrorDialogListener {
    enum class SettingStatus { REGISTERED, UNREGISTERED, FAILURE }

    /**
     * Filled only by findViewCached.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    val loginManager: YJLoginManager = YJLoginManager.getInstance()

    /**
     * Read again on every onPostCreate, so after recreation finishWithLoginChange compares against
     * the token held at that point.
     */
    var initialLoginState: String? = null
    /**
     * Saved in onSaveInstanceState and used to redraw the status after recreation instead of
     * rerunning the sign flow; it stays null until a show*Status method runs.
     */
    var settingStatus: SettingStatus? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes: 100 device list web screen, 101 registration, 102 sign check, 103
        // re-login, 104 device page in a custom tab.
        when (requestCode) {
            102 -> {
                // A null result from the sign check is shown as a failed check, not as a dialog.
                val result = LoginResult.getResultFromIntent(data)

                when (result) {
                    null -> {
                        showFailedStatus()
                    }
                    is LoginResult.Success -> {
                        showRegisteredStatus()
                    }
                    is LoginResult.Failure -> {
                        val errorInfo = result.error

                        when {
                            // No usable credential on the device: dialog 202 is shown, and
                            // cancelling or dismissing it closes this screen instead of showing a
                            // status.
                            errorInfo is FidoSignException && errorInfo.isNotAvailable -> {
                                ErrorDialogFragment.show(
                                    supportFragmentManager,
                                    "AccountManagementActivity",
                                    ErrorDialogFragment.ErrorDialogConfig(
                                        requestCode = 202,
                                        message = "お使いの端末で指紋や顔などを設定してから、もう一度お試しください。",
                                        title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
                                    )
                                )
                            }
                            // The sign check reports no registered credential, so the setting
                            // button stays available.
                            errorInfo is FidoSignException && errorInfo.isUnregistered -> {
                                showUnregisteredStatus()
                            }
                            else -> {
                                showFailedStatus()
                            }
                        }
                    }
                }
            }

            101 -> {
                val result = LoginResult.getResultFromIntent(data)

                when (result) {
                    null -> {
                        // Unlike the sign branch, a null registration result shows the generic
                        // dialog 200, which none of the dialog callbacks acts on.
                        ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 200, title = ErrorDialogTitle.REGISTER_ERROR.title, message = "しばらくたってから、もう一度お試しください。"))
                    }
                    is LoginResult.Success -> {
                        showRegisteredStatus()
                    }
                    is LoginResult.Failure -> {
                        val errorInfo = result.error

                        when {
                            // When login is needed, re-login runs under 103, and only a RESULT_OK
                            // there restarts registration.
                            errorInfo is FidoRegisterException && errorInfo.isLoginRequired -> {
                                startActivityForResult(IssueRefreshTokenActivity.createIntent(applicationContext, null, true, false, "login"), 103)
                            }
                            // An already completed registration counts as success.
                            errorInfo is FidoRegisterException && errorInfo.isAlreadyCompleted -> {
                                showRegisteredStatus()
                            }
                            errorInfo is FidoRegisterException && errorInfo.isCancel -> {
                                /* キャンセル時はダイアログを表示しない */
                            }
                            errorInfo is FidoRegisterException && errorInfo.isRegisteredNumberLimit -> {
                                ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 200, title = ErrorDialogTitle.REGISTER_ERROR.title, message = "登録できる端末数が上限に達しています。不要な端末の登録を解除してから、もう一度お試しください。"))
                            }
                            errorInfo is FidoRegisterException && errorInfo.isNotAvailable -> {
                                ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 205, title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title, message = "お使いの端末で指紋や顔などを設定してから、もう一度お試しください。"))
                            }
                            // This case applies only when a custom tab browser is available,
                            // because dismissing dialog 204 opens the device page in
                            // ChromeCustomTabsActivity; otherwise the checks continue with the
                            // branches below.
                            errorInfo is FidoRegisterException && errorInfo.isNoBiometricsPrompt && ChromeCustomTabsManager.isAvailable(applicationContext) -> {
                                ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 204, title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title, message = "端末一覧よりもう一度お試しください。", positiveButtonText = "端末一覧"))
                            }
                            // Dialogs 205 to 207, like 200, only show a message; the dialog
                            // callbacks ignore these codes.
                            errorInfo is FidoRegisterException && errorInfo.isTimedOut -> {
                                ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 206, title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title, message = "もう一度お試しください。"))
                            }
                            errorInfo is FidoRegisterException && errorInfo.isActivityDestroyed -> {
                                ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 207, title = ErrorDialogTitle.READ_CREDENTIAL_ERROR.title, message = "「アクティビティを保持しない」が有効になっているか、またはメモリ不足です。"))
                            }
                            else -> {
                                ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 200, title = ErrorDialogTitle.REGISTER_ERROR.title, message = "しばらくたってから、もう一度お試しください。"))
                            }
                        }
                    }
                }
            }

            103 -> {
                // A cancelled re-login leaves the screen as it is, with no dialog.
                if (resultCode == Activity.RESULT_OK) {
                    startFidoRegistration()
                }
            }

            100, 104 -> {
                // The device list can change registrations, so a cancelled return from it offers
                // dialog 203, and dismissing that dialog reruns the sign check to refresh the
                // status.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ErrorDialogFragment.show(supportFragmentManager, "AccountManagementActivity", ErrorDialogFragment.ErrorDialogConfig(requestCode = 203, positiveButtonText = "はい", negativeButtonText = "いいえ", title = "設定を更新しますか？", message = "「はい」を押すと、最新の設定状態が表示されます。"))
                }
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before super handles the key, so the login-change flag is in place
            // when the back press closes the screen.
            finishWithLoginChange()
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initialLoginState = loginManager.getIdTokenValue(applicationContext)

        if (savedInstanceState != null) {
            // as? yields null for a missing or unexpected value, which leaves the screen with no
            // status shown.
            settingStatus = savedInstanceState.getSerializable(EXTRA_SETTING_STATUS) as? SettingStatus

            when (settingStatus) {
                SettingStatus.REGISTERED -> {
                    showRegisteredStatus()
                }
                SettingStatus.UNREGISTERED -> {
                    showUnregisteredStatus()
                }
                SettingStatus.FAILURE -> {
                    showFailedStatus()
                }
                null -> {
                }
            }
        } else {
            // On a fresh start the credential is checked through the sign flow, whose result comes
            // back under 102.
            startFidoSign()
        }
    }

    override fun onResume() {
        // The listeners are set on every resume, and each call replaces the previous listener on
        // the same view.
        super.onResume()

        (findViewCached(R.id.appsso_textview_device_list) as TextView).setOnClickListener { view ->
            checkRepeate(view)
            // Each click is logged as a link click before any action is taken.
            sendLinkData(DEVICE_LIST_LINK)
            // The result comes back as 100, where a cancelled return offers to refresh the status.
            startActivityForResult(Intent(applicationContext, AccountManagementWebActivity::class.java), 100)
        }
        (findViewCached(R.id.appsso_textview_help) as TextView).setOnClickListener { view ->
            checkRepeate(view)
            // The help click is only logged; no screen is opened here.
            sendLinkData(HELP_LINK)
        }
        (findViewCached(R.id.appsso_button_setting) as Button).setOnClickListener { view ->
            checkRepeate(view)
            sendLinkData(REGISTER_LINK)
            startFidoRegistration()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Null is stored when no status has been shown yet, and it restores as null.
        outState.putSerializable(EXTRA_SETTING_STATUS, settingStatus)
    }

    override fun onCancelled(dialog: ErrorDialogFragment) {
        // Only dialog 202 closes the screen when cancelled, and this path sets no result.
        if (dialog.errorDialogConfig.requestCode == 202) {
            finish()
        }
    }

    override fun onDismissed(dialog: ErrorDialogFragment) {
        when (dialog.errorDialogConfig.requestCode) {
            202 -> {
                finishWithLoginChange()
                finish()
            }

            203 -> {
                // Rerun the sign check so that the status reflects changes made in the device
                // list.
                startFidoSign()
            }

            204 -> {
                // Opens the device page in a custom tab; its return comes back as 104 and is
                // handled like the return from the device list screen.
                val intent = Intent(application, ChromeCustomTabsActivity::class.java)
                intent.putExtra(ChromeCustomTabsActivity.EXTRA_URL, "https://account.edit.weltalin.co.jp/manage_auth_device")
                startActivityForResult(intent, 104)
            }
        }
    }

    /**
     * Retry from any dialog does nothing here.
     */
    override fun onRetry(dialog: ErrorDialogFragment) {
    }

    /**
     * Called from the setting button and after a successful re-login under 103; the result comes
     * back as 101.
     */
    fun startFidoRegistration() {
        startActivityForResult(
            FidoRegisterActivity.createIntent(
                applicationContext,
                null,
                true
            ),
            101
        )
    }

    fun startFidoSign() {
        startActivityForResult(
            FidoSignActivity.createIntent(applicationContext, null, true, "login"),
            102
        )
    }

    /**
     * Keeps the setting button visible so the user can still register after a failed check.
     */
    fun showFailedStatus() {
        (findViewCached(R.id.appsso_button_setting) as Button).visibility = View.VISIBLE
        (findViewCached(R.id.appsso_textview_setting_status) as TextView).text = "認証失敗"
        logSettingStatus("account_management_failed")

        settingStatus = SettingStatus.FAILURE
    }

    /**
     * Hides the setting button, and logSettingStatus leaves the register link out of the page view
     * for this status.
     */
    fun showRegisteredStatus() {
        (findViewCached(R.id.appsso_button_setting) as Button).visibility = View.GONE
        (findViewCached(R.id.appsso_textview_setting_status) as TextView).text = "設定済み"
        logSettingStatus("account_management_registered")

        settingStatus = SettingStatus.REGISTERED
    }

    fun showUnregisteredStatus() {
        (findViewCached(R.id.appsso_button_setting) as Button).visibility = View.VISIBLE
        (findViewCached(R.id.appsso_textview_setting_status) as TextView).text = "未設定"
        logSettingStatus("account_management_unregistered")

        settingStatus = SettingStatus.UNREGISTERED
    }

    // Reports to the caller whether the login state changed while this screen was open
    fun finishWithLoginChange() {
        // Compares the token read now with the one read in onPostCreate: a token that appeared,
        // disappeared or changed gives true; the same value, including null on both sides, gives
        // false.
        val isChangedLoginStatus = initialLoginState != loginManager.getIdTokenValue(applicationContext)
        val intent = Intent()
        intent.putExtra("jp.co.weltalin.cybevio.EXTRA_IS_CHANGED_LOGIN_STATUS", isChangedLoginStatus)
        // This only sets the result; closing the screen is left to the caller or to the back
        // handling.
        setResult(Activity.RESULT_OK, intent)
    }

    fun logSettingStatus(registerStatus: String) {
        // Nothing is logged when no notification object is set.
        val notification = loginManager.notification ?: return
        val params = CybeVioUlt.buildParams(
            "configuration",
            YJLoginManager.hasStoredLogin(this),
            registerStatus,
            "new"
        )
        val linkDataList = ArrayList<LinkData>()
        linkDataList.add(DEVICE_LIST_LINK)
        linkDataList.add(HELP_LINK)
        // The register link is only shown while not registered
        if (registerStatus != "account_management_registered") {
            linkDataList.add(REGISTER_LINK)
        }
        notification.sendPageView(params, linkDataList)
    }

    fun sendLinkData(linkData: LinkData) {
        val notification = loginManager.notification ?: return

        // Only the first pair of slkPosList is used, and if the primary name or that pair's key or
        // value is null, no click is sent.
        val primary: String = linkData.primary ?: return
        val secondaryKey: String = linkData.slkPosList.first().key ?: return
        val secondaryValue: String = linkData.slkPosList.first().value ?: return

        notification.sendClick(primary, secondaryKey, secondaryValue)
    }

    // Disables the view for a second to block repeated taps
    fun checkRepeate(view: View) {
        view.isEnabled = false
        // Handler() binds to the calling thread's looper, which is the main thread for click
        // listeners, so the view is enabled again 1000 ms later on that thread.
        Handler().postDelayed({ view.isEnabled = true }, 1000L)
    }

    /**
     * Reuses views that were found before; a lookup that returns null is not cached, so it is
     * tried again on the next call.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]

        if (view == null) {
            view = findViewById(id)

            if (view != null) {
                viewCache[id] = view
            }
        }

        return view
    }

    companion object {
        /**
         * Bundle key under which settingStatus is saved.
         */
        private const val EXTRA_SETTING_STATUS = "setting_status"

        /**
         * Each link is a "contents" section with one position pair; sendLinkData reads that pair,
         * and logSettingStatus lists the links shown.
         */
        @JvmField
        val REGISTER_LINK = LinkData("contents").apply { slkPosList.add(StringPair("register", "0")) }

        @JvmField
        val DEVICE_LIST_LINK = LinkData("contents").apply { slkPosList.add(StringPair("device_list", "0")) }

        @JvmField
        val HELP_LINK = LinkData("contents").apply { slkPosList.add(StringPair("help", "0")) }
    }

}
