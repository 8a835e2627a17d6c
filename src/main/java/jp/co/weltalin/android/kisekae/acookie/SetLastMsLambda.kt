/*
 * Writes the given milliseconds to the LAST_UPDATE_A_COOKIE launcher preference; it is
 * AcookieRefresherConfig's default setter and pairs with GetLastMsLambda.
 */
package jp.co.weltalin.android.kisekae.acookie

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

object SetLastMsLambda : (Context, Long) -> Unit {
    override fun invoke(context: Context, ms: Long) {
        LauncherPrefsKeys.LAST_UPDATE_A_COOKIE.setValue(context, ms)
    }
}
