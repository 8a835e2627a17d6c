/*
 * Handles taps on the app preference screen's popup menu. The tapped entry is compared by identity
 * with the activity's two menu entries. One opens a setting dialog with a switch, and the other
 * starts a reset load behind a progress dialog. The popup window is dismissed after every tap,
 * including when no listener is set or no entry matches.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SwitchCompat;

import com.quabevik.appwidget.ConfirmClickListener;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.quatalio.AppPreferenceActivityHolder;
import app.quatalio.ButtonStateListener;
import app.quatalio.PrefsKeys;
import app.quatalio.ResetDialogCallback;
import app.dialog.AlertController2;
import app.dialog.ProgressDialog;
import app.cache.DialogUtils;

import java.util.List;

public final class PopupMenuItemClickListener implements AdapterView.OnItemClickListener {
    public final PopupMenuController menu;
    /**
     * The same entries the menu shows, indexed by the tapped position.
     */
    public final List items;

    public PopupMenuItemClickListener(PopupMenuController popupMenuController, List list) {
        this.menu = popupMenuController;
        this.items = list;
    }

    @Override public final void onItemClick(AdapterView adapterView, View view, int position, long id) {

        PopupMenuController popupMenuController = this.menu;
        PopupEntry popupEntry = (PopupEntry) this.items.get(position);
        LauncherPopupListener launcherPopupListener = popupMenuController.listener;
        if (launcherPopupListener != null) {
            // The listener is expected to be an AppPreferenceActivityHolder, and the cast fails
            // for any other type.
            AppPreferenceListActivity appPreferenceListActivity = ((AppPreferenceActivityHolder) launcherPopupListener).activity;
            if (popupEntry == appPreferenceListActivity.obvaTorMenuItem) {
                View contentView = LayoutInflater.from(appPreferenceListActivity).inflate(R.layout.obvator_dialog_setting_content, null, false);
                SwitchCompat settingSwitch = (SwitchCompat) contentView.findViewById(R.id.setting_switch);
                // The switch starts from the stored result-dialog setting.
                // ConfirmClickListener receives the switch, so it can read the user's choice.
                settingSwitch.setChecked(PrefsKeys.obvaTorResultDialogEnabled.getValue(appPreferenceListActivity).booleanValue());
                settingSwitch.setOnCheckedChangeListener(ButtonStateListener.INSTANCE);
                // The setting dialog uses the custom alert theme and shows the inflated switch
                // layout as its body.
                AlertController2 dialog = new AlertController2(appPreferenceListActivity, R.style.Theme_BuzzAlertDialog);
                ConfirmClickListener clickListener = new ConfirmClickListener(appPreferenceListActivity, settingSwitch, dialog, 3);
                dialog.setTitle(R.string.appprefs_menu_setting_obvator_popup);
                dialog.customView = contentView;
                // Both buttons share one listener.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, clickListener);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, clickListener);
                DialogUtils.showDialog(dialog);
            } else if (popupEntry == appPreferenceListActivity.resetMenuItem) {
                // Non-cancelable, so the user cannot leave while the reset load runs.
                ProgressDialog progressDialog = new ProgressDialog(appPreferenceListActivity);
                progressDialog.setMessage(appPreferenceListActivity.getString(R.string.loading_msg));
                progressDialog.setCancelable(false);

                // ResetDialogCallback receives the progress dialog, so it can close the dialog
                // when loading finishes. The dialog is shown right after the load call.
                appPreferenceListActivity.dataLoader.load(appPreferenceListActivity, new ResetDialogCallback(appPreferenceListActivity, progressDialog), true, null);
                DialogUtils.showDialog(progressDialog);
            }
        }
        // Runs last, so the menu closes whether or not a dialog was opened.
        popupMenuController.popupWindow.dismiss();
    }
}
