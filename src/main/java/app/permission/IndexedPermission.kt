/*
 * Permission spec chosen by kind: KIND_PHONE_CALL asks for CALL_PHONE, and any other kind asks for
 * POST_NOTIFICATIONS. Each kind has its own shown flag, which prepare sets to true and isRequired
 * returns.
 */
package app.permission

import android.Manifest
import android.content.Context
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey

class IndexedPermission(val kind: Int) : PermissionSpec {
    /**
     * Only KIND_POST_NOTIFICATION selects the notification key; every other value, KIND_PHONE_CALL
     * included, shares the phone-call key.
     */
    val shownKey: PrefsHelper.BoolKey = when (kind) {
        KIND_POST_NOTIFICATION ->
            PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_POST_NOTIFICATION, false)
        else ->
            PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_PHONE_CALL, false)
    }

    override fun isRequired(context: Context): Boolean {
        // Both branches read the same key, so the result depends on kind only through the key
        // chosen at construction.
        return when (kind) {
            KIND_PHONE_CALL ->
                shownKey.getValue(context)
            else ->
                shownKey.getValue(context)
        }
    }

    override fun prepare(context: Context) {
        when (kind) {
            KIND_PHONE_CALL ->
                shownKey.setValue(context, true)
            else ->
                shownKey.setValue(context, true)
        }
    }

    override fun getPermissions(context: Context): Array<String> {
        return when (kind) {
            KIND_PHONE_CALL -> {
                arrayListOf(
                    Manifest.permission.CALL_PHONE
                ).toTypedArray()
            }
            else -> {
                arrayListOf(
                    Manifest.permission.POST_NOTIFICATIONS
                ).toTypedArray()
            }
        }
    }

    companion object {
        const val KIND_PHONE_CALL = 0
        const val KIND_POST_NOTIFICATION = 1
    }
}
