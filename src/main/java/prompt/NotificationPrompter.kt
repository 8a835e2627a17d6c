package prompt

import android.app.Activity
import android.os.Build
import app.permission.IndexedPermission
import app.permission.PermissionHelper
import app.permission.PromptPermissionCallback

/**
 * Asks for the notification permission (Android 13 and later) through PermissionActivity, once:
 * not while it is granted, and not again after it was asked. [kind] is the asking screen's
 * variant (0: a settings screen).
 */
class NotificationPrompter(val kind: Int) {
    private val permission = IndexedPermission(IndexedPermission.KIND_POST_NOTIFICATION)

    fun show(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (PermissionHelper.hasPermissions(activity, permission) || permission.isRequired(activity)) return
        PermissionHelper().request(activity, "permission_of_push_notification", PromptPermissionCallback(true, activity))
    }
}
