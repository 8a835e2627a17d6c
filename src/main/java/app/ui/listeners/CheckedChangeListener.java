/*
 * Routes switch and checkbox changes to one of three screens, chosen by the kind given at
 * construction together with a target object that is cast to match it. Kind 0 updates a rename
 * dialog's show-text flag and refreshes its state. Kind 1 logs a notification-setting event. Any
 * other kind logs a checkbox click and stores whether the referral dialog is suppressed.
 */
package app.ui.listeners;

import android.content.Context;
import android.widget.CompoundButton;

import app.launcher.LauncherHelper;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.settings.NotificationSettingsActivity;

import jp.co.weltalin.android.kisekae.referral.Flow;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import sharing.ShareIntentFactory;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    
    public CheckedChangeListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // The target must match the kind, otherwise the cast throws ClassCastException;
        // RenameDialog registers kind 0 on its show-text switch.
        switch (this.kind) {
            case 0: {
                final RenameDialog renameDialog = (RenameDialog)this.target;
                renameDialog.showTextChecked = b;
                // refreshState runs after the flag is stored, so a non-editable name field becomes
                // enabled or disabled to match the switch.
                renameDialog.refreshState();
                return;
            }
            case 1: {
                final NotificationSettingsActivity activity = (NotificationSettingsActivity)this.target;
                // Only logs ON or OFF for the new state; nothing is stored here.
                UltTracker.logEventSlk(activity, UltConst.PageType.NOTIFICATION_SETTINGS, UltConst.EventName.INFO_NOTIFICATION_SETTING, UltConst.Key.SET, b ? UltConst.Slk.ON : UltConst.Slk.OFF);
                return;
            }
            default: {
                final ReferralDialogFragment referralDialogFragment = (ReferralDialogFragment)this.target;
                final ShareIntentFactory intentFactory = ReferralDialogFragment.Companion.getIntentFactory();
                final LauncherHelper logger = referralDialogFragment.logger;
                final Object primary = logger.primary;
                final Object secondary = logger.secondary;
                // The logger's primary and secondary are cast to Context and Flow to supply the
                // page type and section for the click event.
                UltTracker.logClickWithDefaults((Context)primary, ((Flow)secondary).getPageType(), ((Flow)secondary).getSec(), UltConst.Slk.CHECKBOX, null, 16);
                // The new checked value is written as the suppression preference, so checked means
                // suppressed.
                LauncherPrefsKeys.NoticePrefs.suppressReferralDialog.setValue(referralDialogFragment.requireContext(), Boolean.valueOf(b));
                return;
            }
        }
    }
}
