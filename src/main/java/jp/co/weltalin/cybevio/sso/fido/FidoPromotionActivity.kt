package jp.co.weltalin.cybevio.sso.fido

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.cybevio.sso.LoginResult

/**
 * Offers passkey (FIDO) registration after a login: the start page, then, once
 * FidoRegisterActivity (request 100) registered a key, the completion page. The login itself is
 * done, so however the pages close, the caller gets RESULT_OK with the "service_url" it passed.
 */
class FidoPromotionActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val serviceUrl = intent.getStringExtra("service_url")
        setResult(Activity.RESULT_OK, Intent().putExtra("service_url", serviceUrl))
        if (savedInstanceState == null) {
            val fragment = PromotionStartFragment().apply {
                arguments = Bundle().apply { putString("service_url", serviceUrl) }
            }
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FIDO_REGISTER && LoginResult.getResultFromIntent(data) is LoginResult.Success) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PromotionCompletionFragment()).commitAllowingStateLoss()
        }
    }

    companion object {
        /** The request code PromotionStartFragment starts FidoRegisterActivity with. */
        const val REQUEST_CODE_FIDO_REGISTER = 100
    }
}
