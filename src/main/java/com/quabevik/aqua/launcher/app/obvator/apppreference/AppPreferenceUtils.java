/*
 * Decides, after the user switches from one shortcut to another of the same kind, whether to offer
 * that target as the kind's default, and shows the dialog when so. The result is true only if the
 * dialog was shown.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.analytics.UserEventTrackingHelper;

public class AppPreferenceUtils {
    public static boolean showAppPreferenceSettingDialogIfNeeded(Context context, ShortcutItem fromShortcutItem, ShortcutItem toShortcutItem, String appKind, DialogInterface.OnDismissListener dismissListener, boolean showForcibly) {
        boolean result = false;

        // A fake target has nothing to offer as a default.
        if (toShortcutItem.isFake()) {
            return result;
        }

        ComponentName fromComponentName = fromShortcutItem.getComponentName();
        ComponentName toComponentName   = toShortcutItem.getComponentName();

        if (fromComponentName == null || toComponentName == null)
            return result;

        // The dialog is skipped for an unknown kind, or when the target is already the stored
        // default.
        if (appKind == null || !LauncherApplication.getInstance().getObvaTorPrefDao().hasContainsAppkind(appKind) || (toComponentName.equals(LauncherApplication.getInstance().getObvaTorPrefDao().getComponentName(appKind))))
            return result;

        boolean showDialog = showForcibly;
        // A kind with no stored default yet always prompts.
        showDialog |= LauncherApplication.getInstance().getObvaTorPrefDao().getComponentName(appKind) == null;
        // Example: the third recorded switch between the same pair reaches the threshold of 3 and
        // prompts even when the other conditions do not.
        boolean showDialogIfCountOver = LauncherApplication.getInstance().getAppChangeCountDao().getCountByComponentNames(fromComponentName, toComponentName) >= 3;

        // The "3over" event takes precedence, and "once" is logged only for forced or first-time
        // prompts.
        if(showDialogIfCountOver) {
            UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "app_matching_change", "3over");
        } else if(showDialog) {
            UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "app_matching_change", "once");
        }

        showDialog |= showDialogIfCountOver;

        if (showDialog) {
            AppPreferenceSettingDialog appPreferenceSettingDialog = new AppPreferenceSettingDialog(context, fromShortcutItem, toShortcutItem, appKind);
            // The listener is attached before showing, so the caller is notified whichever button
            // is pressed.
            appPreferenceSettingDialog.setOnDismissListener(dismissListener);
            DialogUtils.safeShow(appPreferenceSettingDialog);
            result = true;
        }

        return result;


    }
}
