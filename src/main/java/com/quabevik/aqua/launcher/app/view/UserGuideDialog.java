/*
 * Decides whether to show a one-time guide dialog, and shows it. Helper.showUserGuideDialogIfNeeds
 * shows the dialog only while the home screen is showing and canShowDialog agrees. canShowDialog
 * reads stored flags, the install time and the app version code. show() then clears both flags, so
 * neither branch of canShowDialog can pass while they stay false. The dialog's content is a fixed
 * layout whose close button dismisses it.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherVersionPrefs;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.util.PrefsHelper;

public class UserGuideDialog extends BuzzAlertDialog {
    
    /**
     * Set once in the constructor and inflated as the custom view in onPreSetupViews.
     */
    private int layoutResId;
    
    public UserGuideDialog(Context context) {
        super(context, R.style.Theme_UserGuideDialog);
        layoutResId = R.layout.icon_change_dialog;
    }

    @Override
    protected void onPreSetupViews() {
        setCustomView(layoutResId);
        View view = getCustomView();
        setupIconChangeView(view);
    }
    
    /**
     * The layout must contain an ImageView with id close_button, because the cast and the listener
     * call assume it exists.
     */
    private void setupIconChangeView(View view) {
        ImageView closeButton = (ImageView)view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    @Override
    public void show() {
        super.show();
        // Both flags are cleared, not just one, so that the fresh-install path and the upgrade
        // path of canShowDialog both fail on later checks.
        UserGuidePrefs.IS_AVAILABLE_SHOW_USER_GUIDE_DIALOG.setValue(getContext(), false);
        UserGuidePrefs.IS_AVAILABLE_SHOW_ICON_CHANGE_DIALOG.setValue(getContext(), false);
    }
    
    public boolean canShowDialog() {
        boolean ret = false; 
        Context context = getContext();
        // A first install waits more than two days after the recorded install time. Otherwise the
        // dialog is offered only to versions inside the inclusive version-code range.
        boolean isFirstInstalled = LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.getValue(context);
        if(isFirstInstalled) {
            long launcherInstalledTime = BeaconEventHelper.LAUNCHER_INSTALLED_TIME.getValue(context);
            // A zero or negative stored install time can't be measured against, so the
            // fresh-install path returns false.
            if(launcherInstalledTime > 0) {
                long currentTime = System.currentTimeMillis();
                // Elapsed milliseconds since install. For example, three days gives 259200000,
                // which exceeds 172800000 and passes. A clock set before the install time gives a
                // negative value and fails.
                long installedTime = currentTime - launcherInstalledTime;
                boolean isAvailablePopup = UserGuidePrefs.IS_AVAILABLE_SHOW_USER_GUIDE_DIALOG.getValue(context);
                if(installedTime > TIME_TWO_DAYS && isAvailablePopup) {
                    ret = true;
                }
            }
        } else {
            int versionCode = LauncherApplication.getInstance().getVersionCode();
            if(FITST_AVAILABLE_VERSION_CODE <= versionCode && versionCode <= LAST_AVAILABLE_VERSION_CODE) {
                boolean isAvailablePopup = UserGuidePrefs.IS_AVAILABLE_SHOW_ICON_CHANGE_DIALOG.getValue(context);
                if(isAvailablePopup) {
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    public static class UserGuidePrefs {
        public static final PrefsHelper.BoolKey IS_AVAILABLE_SHOW_USER_GUIDE_DIALOG = new PrefsHelper.BoolKey("is_available_show_user_guide_dialog", true);
        public static final PrefsHelper.BoolKey IS_AVAILABLE_SHOW_ICON_CHANGE_DIALOG = new PrefsHelper.BoolKey("is_available_show_icon_change_dialog", true);
    }
    
    public static class Helper {
        public static void showUserGuideDialogIfNeeds(UserGuideDialog userdialog, boolean isHomeScreenShowing) {
            if(isHomeScreenShowing && userdialog.canShowDialog()) {
                userdialog.show();
            }
        }
    }
    
    /**
     * 2 × 24 × 3600 × 1000 ms. It fits in an int and is widened when compared with the long
     * elapsed time.
     */
    private static final int TIME_TWO_DAYS = 172800000;
    private static final int FITST_AVAILABLE_VERSION_CODE = 1050000;
    private static final int LAST_AVAILABLE_VERSION_CODE = 1060199;
}
