package jp.co.weltalin.cybevio.sso.logout

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt
import jp.co.weltalin.cybevio.core.ult.a_2
import jp.co.weltalin.cybevio.sso.SelectAccountLoginActivity
import app.logout.LogoutDialogFragment
import app.logout.LogoutListener
import ult.LinkSection

class ShowLogoutDialogActivity : FragmentActivity(), LogoutListener {
    var L: YJLoginManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after a restore the fragment manager brings the dialog back
        // itself, so adding it again would show a second copy.
        if (savedInstanceState == null) {
            L = YJLoginManager.getInstance()
            L?.g()?.run {
                this.c(
                    CybeVioUlt.a(
                        "confirmation",
                        YJLoginManager.n(this@ShowLogoutDialogActivity),
                    ),
                    listOf(
                        LinkSection("dialog").apply {
                            // These slk/pos pairs must match the values the callbacks below pass
                            // to L0.
                            links.add(a_2("logout", "0"))
                            links.add(a_2("another", "1"))
                            links.add(a_2("close", "2"))
                        }
                    )
                )
            }
            // Missing extra means true, so the switch-account button shows unless the caller turns
            // it off.
            val enableLoginAnotherAccount = intent.getBooleanExtra("enableLoginAnotherAccount", true)
            LogoutDialogFragment().apply {
                showSwitchAccountButton = enableLoginAnotherAccount
            }.also {
                supportFragmentManager.beginTransaction().add(0, it, "dialog").commit()
            }
        }
    }

    /**
     * Sends a click with the same section name and position that were registered in onCreate.
     */
    fun L0(dialogType: String = "dialog", slk: String, pos: String) {
        L?.g()?.run {
            this.b(dialogType, slk, pos)
        }
    }

    /**
     * Finishes on any request or result code, so returning from either started screen closes this
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun P() {
        L0(slk = "logout", pos = "0")
        L?.q(this, 200)
    }

    override fun u() {
        L0(slk = "another", pos = "1")
        if (L != null) {
            startActivityForResult(
                Intent(applicationContext, SelectAccountLoginActivity::class.java),
                201
            )
        }
    }

    override fun a0() {
        L0(slk = "close", pos = "2")
        finish()
    }

    /**
     * Logged the same as a0; both close paths report "close" at position 2.
     */
    override fun b0() {
        L0(slk = "close", pos = "2")
        finish()
    }

    companion object
}
