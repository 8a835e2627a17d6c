/*
 * Reads the LAST_UPDATE_A_COOKIE launcher preference in milliseconds; it is the default getter in
 * AcookieRefresherConfig.
 */
package jp.co.weltalin.android.kisekae.acookie

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

object GetLastMsLambda : (Context) -> Long {
    override fun invoke(context: Context): Long =
        LauncherPrefsKeys.LAST_UPDATE_A_COOKIE.getValue(context)
}
