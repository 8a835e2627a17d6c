/*
 * Permission spec asking for contacts and accounts access, plus the content-provider permission of
 * the com.google.android.gm package when that package declares it. Its shown flag is a companion
 * key that prepare sets to true and isRequired reads back.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey

class GmailContactsPermission : PermissionSpec {

    override fun isRequired(context: Context): Boolean {
        return badgeShownKey.getValue(context)
    }

    override fun prepare(context: Context) {
        badgeShownKey.setValue(context, true)
    }

    override fun getPermissions(context: Context): Array<String> {
        val permissions = arrayListOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
        )

        // Any failure in the lookup, such as the package not being installed, is swallowed, and
        // only the two base permissions are returned.
        try {
            context.packageManager.getPackageInfo(
                "com.google.android.gm",
                PackageManager.GET_PERMISSIONS
            )?.permissions?.let { infos ->
                for (info in infos) {
                    if ("com.google.android.gm.permission.READ_CONTENT_PROVIDER" == info.name) {
                        permissions.add("com.google.android.gm.permission.READ_CONTENT_PROVIDER")
                    }
                }
            }
        } catch (e: Exception) {
        }

        return permissions.toTypedArray()
    }

    companion object {
        /**
         * Shared by every instance and visible from Java as a static field.
         */
        @JvmField
        val badgeShownKey: PrefsHelper.BoolKey =
            PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_BADGE, false)
    }
}
