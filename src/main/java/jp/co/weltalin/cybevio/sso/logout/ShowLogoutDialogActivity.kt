/*
 * Hosts the logout confirmation dialog and turns its callbacks into click logs and login-manager
 * actions. Only on first creation does it send a page view listing the three links and add the
 * dialog fragment, so a recreated activity logs nothing again and does not stack a second dialog.
 * The switch-account button is shown unless the launching intent sets enableLoginAnotherAccount to
 * false. Each callback logs its own slk and pos, then either starts logout, opens the account
 * picker, or finishes; any activity result ends this activity.
 */
package jp.co.weltalin.cybevio.sso.logout

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt
import jp.co.weltalin.cybevio.core.ult.StringPair
import jp.co.weltalin.cybevio.sso.SelectAccountLoginActivity
import app.logout.LogoutDialogFragment
import app.logout.LogoutListener
import ult.LinkData

class ShowLogoutDialogActivity : FragmentActivity(), LogoutListener {
    var loginManager: YJLoginManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginManager = YJLoginManager.getInstance()
        if (savedInstanceState == null) {
            loginManager?.getNotification()?.run {
                this.sendPageView(
                    CybeVioUlt.buildBaseParams(
                        "confirmation",
                        YJLoginManager.hasStoredLogin(this@ShowLogoutDialogActivity),
                    ),
                    listOf(
                        LinkData("dialog").apply {
                            // These slk/pos pairs must match the values the callbacks below pass
                            // to sendClickLog.
                            slkPosList.add(StringPair("logout", "0"))
                            slkPosList.add(StringPair("another", "1"))
                            slkPosList.add(StringPair("close", "2"))
                        }
                    )
                )
            }
            val enableLoginAnotherAccount = intent.getBooleanExtra("enableLoginAnotherAccount", true)
            LogoutDialogFragment().apply {
                showSwitchAccountButton = enableLoginAnotherAccount
            }.also {
                // Container id 0 attaches the fragment without placing it in any view of this
                // activity, under the tag "dialog".
                supportFragmentManager.beginTransaction().add(0, it, "dialog").commit()
            }
        }
    }

    /**
     * The default dialogType matches the "dialog" link name sent with the page view, so clicks
     * pair with that page view.
     */
    fun sendClickLog(dialogType: String = "dialog", slk: String, pos: String) {
        loginManager?.getNotification()?.run {
            this.sendClick(dialogType, slk, pos)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Finishes on every result, whatever the request or result code, so returning from the
        // account picker closes this screen.
        finish()
    }

    override fun onLogoutConfirmed() {
        sendClickLog(slk = "logout", pos = "0")
        // With no login manager the click is not logged, nothing starts and the activity stays
        // open.
        loginManager?.startLogout(this, 200)
    }

    override fun onSwitchAccount() {
        sendClickLog(slk = "another", pos = "1")
        if (loginManager != null) {
            startActivityForResult(
                Intent(applicationContext, SelectAccountLoginActivity::class.java),
                201
            )
        }
    }

    override fun onLogoutCancelled() {
        sendClickLog(slk = "close", pos = "2")
        finish()
    }

    /**
     * Logged the same as onLogoutCancelled; both close paths report "close" at position 2.
     */
    override fun onDialogDismissed() {
        sendClickLog(slk = "close", pos = "2")
        finish()
    }

    companion object
}
