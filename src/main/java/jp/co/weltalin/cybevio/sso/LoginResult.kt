/*
 * Carries a login outcome between activities as a Serializable intent extra under
 * EXTRA_LOGIN_RESULT. Both finish helpers flush cookies, set RESULT_OK and finish, so receivers
 * must tell success from failure by the subtype, not by the result code. getResultFromIntent
 * returns null for a null intent, a missing extra or a value of another type.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Activity
import android.content.Intent
import java.io.Serializable
import app.util3.CommonUtils2

sealed class LoginResult : Serializable {
    data class Success(val serviceUrl: String? = null) : LoginResult()
    data class Failure(val error: Throwable? = null) : LoginResult()

    companion object {
        const val EXTRA_LOGIN_RESULT: String = "jp.co.weltalin.cybevio.sso.LoginResult"
        fun getResultFromIntent(intent: Intent?): LoginResult? {
            return intent?.getSerializableExtra(EXTRA_LOGIN_RESULT) as? LoginResult
        }

        fun finishWithSuccess(activity: Activity, afterServiceUrl: String?) {
            CommonUtils2.flushCookies()
            val result = Success(afterServiceUrl)
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LOGIN_RESULT, result))
            activity.finish()
        }

        fun finishWithFailure(activity: Activity, cause: Throwable?) {
            CommonUtils2.flushCookies()
            val result = Failure(cause)
            // Failure is deliberately reported with RESULT_OK too, so the result extra is
            // delivered and read the same way as a success.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT, result))
            activity.finish()
        }
    }
}
