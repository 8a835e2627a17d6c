/*
 * Callback for a permission request: when the permission is refused and prompting is enabled, it
 * resets the stored flag for the post-notification permission prompt to false.
 */
package app.permission;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

import kotlin.jvm.internal.Intrinsics;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public final class PromptPermissionCallback implements PermissionHelper.PermissionResultCallback {
    public final boolean promptEnabled;
    public final Context context;

    public PromptPermissionCallback(boolean promptEnabled, Context context) {
        this.promptEnabled = promptEnabled;
        this.context = context;
    }

    @Override
    public final void onResult(boolean result) {
        boolean promptEnabled = this.promptEnabled;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "$context");
        // Grants, and refusals with promptEnabled false, leave the preference untouched.
        if (!result) {
            if (promptEnabled) {
                new PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_POST_NOTIFICATION, Boolean.FALSE).setValue(context, Boolean.FALSE);
            }
        }
    }
}
