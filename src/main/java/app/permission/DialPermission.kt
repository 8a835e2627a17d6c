/*
 * Permission spec for one-touch dialing that asks for contacts read and phone call access.
 * isRequired returns a stored shown flag that starts false and that prepare sets to true.
 */
package app.permission

import android.Manifest
import android.content.Context
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey

class DialPermission : PermissionSpec {
    val dialShownKey: PrefsHelper.BoolKey =
        PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_ONE_TOUCH_DIAL, false)

    override fun isRequired(context: Context): Boolean {
        return dialShownKey.getValue(context)
    }

    override fun prepare(context: Context) {
        dialShownKey.setValue(context, true)
    }

    override fun getPermissions(context: Context): Array<String> {
        return arrayListOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE
        ).toTypedArray()
    }
}
