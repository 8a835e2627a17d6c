/*
 * Badge settings screen. rebuildSettingsList reads every BadgeRecord from InfoBadgeDao, gives each
 * a display title and shows the rows: a spacer, the global badge switch, a spacer, one BadgeItem
 * per record, the weekly buzz word switch and a footer. The list is rebuilt on every onResume and
 * after a Gmail account is picked. A BadgeItem toggle writes its record back through the DAO and
 * sets the matching updater in the badge manager, but the missed-call, SMS and Gmail badges first
 * go through a notification-access or permission step. GmailAccountsTask fills the Gmail account
 * picker in the background.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.brirozo.ActionClickListener;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import app.infobadge.BadgeRecord;
import infobadge.BadgeTypes;
import app.notification.channel.PullNotification;
import app.permission.PermissionHelper;
import app.settings.row.FooterItem;
import app.settings.row.PrefSwitchItem;
import app.settings.row.SettingsItem;
import app.settings.row.SpaceItem;
import app.settings.row.SwitchItem;
import app.cache.DialogUtils;
import app.quasalio.SectionDialogLinks;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.CancelActionListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.DialogCancelListener;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.dao.InfoBadgeDao;
import com.quabevik.aqua.launcher.view.ListDialog;
import com.quabevik.appwidget.ConfirmClickListener;
import com.quabevik.appwidget.DispatchingCallback;
import com.quabevik.appwidget.view.CheckedChangeListener;
import com.quabevik.common.analytics.EasyTracker;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;

public class BadgeSettingsActivity extends SettingsListActivity {
    public static final int DEFAULT_POSITION = 0;
    public InfoBadgeDao infoBadgeDao;

    /**
     * Loads the Google accounts for the Gmail badge's account dialog off the UI thread, then fills
     * the dialog on the handler's (UI) thread: one row per account, the stored
     * InfoBadgePrefs.GMAIL_SELECTED_ACCOUNT checked, the list shown and the progress bar hidden.
     */
    public static class GmailAccountsTask implements Runnable {
        public final Activity activity;
        public final ListDialog dialog;
        public final Handler handler;
        public final View view;

        public GmailAccountsTask(Activity activity, ListDialog dialog, Handler handler, View view) {
            this.activity = activity;
            this.dialog = dialog;
            this.handler = handler;
            this.view = view;
        }

        @Override
        public void run() {
            // Runs on the executor thread and takes its Context from view. With no Google
            // accounts, the dialog gets an empty list, but the progress bar is still hidden.
            Account[] accounts = AccountManager.get(view.getContext()).getAccountsByType("com.google");
            String selected = InfoBadgePrefs.GMAIL_SELECTED_ACCOUNT.getValue(activity);
            List<ListDialog.Item> items = new ArrayList<ListDialog.Item>();
            for (Account account : accounts) {
                ListDialog.Item item = new ListDialog.TextItem(account.name, null);
                item.tag = account.name;
                // Only the row whose name equals the stored account is checked. If nothing is
                // stored, equals(null) is false, so no row is checked.
                item.checked = account.name.equals(selected);
                items.add(item);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The items are replaced rather than appended, so running the task again does
                    // not duplicate rows.
                    dialog.items.clear();
                    dialog.items.addAll(items);
                    // The null checks cover a dialog whose adapter or views are not created yet.
                    // In that case only the items are set.
                    if (dialog.adapter != null) {
                        dialog.adapter.notifyDataSetChanged();
                    }
                    if (dialog.progressBar != null) {
                        dialog.progressBar.setVisibility(View.GONE);
                        dialog.listView.setVisibility(View.VISIBLE);
                        dialog.listView.setAlpha(1.0F);
                    }
                }
            });
        }
    }

    /**
     * One switch row per BadgeRecord. Its checked state mirrors record.enabled, and it accepts
     * input only while the global badge switch is on.
     */
    public class BadgeItem extends SwitchItem {
        public final BadgeRecord badgeInfo;

        public BadgeItem(Activity ownerActivity, BadgeRecord badgeItem) {
            super(ownerActivity, 0, 0, 0);
            this.badgeInfo = badgeItem;
            String title = badgeItem.title;
            // The Gmail row title gets the chosen account appended: title T with account A gives
            // "T (A)". An empty value or the literal string "null" leaves the title bare.
            if ("UnreadGMail".equals(badgeItem.updaterId)) {
                String selectedAccount = InfoBadgePrefs.GMAIL_SELECTED_ACCOUNT.getValue(BadgeSettingsActivity.this);
                if (!TextUtils.isEmpty(selectedAccount) && !"null".equals(selectedAccount)) {
                    title = badgeItem.title + " (" + selectedAccount + ")";
                }
            }
            setTitle(title);
            setChecked(badgeItem.enabled);
            // Missed-call and SMS badges are saved as off when the record is off or notification
            // listener access is missing, so access revoked outside the app turns the switch off
            // at the next rebuild.
            if (("MissedCall".equals(badgeItem.updaterId) || "UnreadMessages".equals(badgeItem.updaterId)) && (!badgeItem.enabled || !PullNotification.isNotificationListenerEnabled(BadgeSettingsActivity.this))) {
                saveEnabled(false);
                setChecked(false);
            }
        }

        @Override
        public void bindView(ViewGroup prSummary, View view, SettingsItem item) {
            super.bindView(prSummary, view, item);
        }

        @Override
        public boolean isEnabled(Context context) {
            return InfoBadgePrefs.GLOBAL_ENABLED.getValue(context).booleanValue();
        }

        @Override
        public void onItemClick(ListView listView, View view) {
            if ("UnreadGMail".equals(this.badgeInfo.updaterId)) {
                TextView textView = (TextView) view.findViewById(jp.co.weltalin.android.customlog.R.id.title);
                // The title check tells the bare Gmail title apart from one with an account
                // suffix. With no account chosen, a click acts like a plain switch row; once an
                // account is shown, the click opens the account picker instead.
                if (textView.getText().equals(view.getContext().getString(R.string.badge_settings_gmail_title))) {
                    super.onItemClick(listView, view);
                    return;
                }
                // Lets the user pick the Gmail account; the accounts are loaded in the background.
                BadgeSettingsActivity activity = BadgeSettingsActivity.this;
                ListDialog dialog = new ListDialog(activity);
                Handler handler = new Handler();
                GmailAccountsTask task = new GmailAccountsTask(activity, dialog, handler, view);
                ThreadPoolManager.getGeneralExecutor().execute(task);
                // Picking an account stores it and rebuilds the list, so the row title shows it.
                dialog.listener = new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ListDialog.Item item) {
                        // tag holds the account name that GmailAccountsTask stored on each row.
                        InfoBadgePrefs.GMAIL_SELECTED_ACCOUNT.setValue(activity, (String) item.tag);
                        activity.rebuildSettingsList();
                    }
                };
                dialog.setTitle(R.string.badge_gmail_account_select_dialog_title);
                dialog.dismissible = true;
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
                dialog.setCancelable(true);
                // The list starts hidden and transparent behind the progress bar.
                // GmailAccountsTask reverses this when the accounts arrive.
                ProgressBar progressBar = dialog.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    dialog.listView.setVisibility(View.INVISIBLE);
                    dialog.listView.setAlpha(0.0F);
                }
                dialog.show();
                return;
            }
            super.onItemClick(listView, view);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An outer listener hears the change first, even when saving below is deferred to a
            // dialog or permission flow.
            CompoundButton.OnCheckedChangeListener listener = getCheckedListener();
            if (listener != null) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
            if (!isChecked) {
                // Turning a badge off clears its count in memory; saveEnabled below writes the
                // count along with the record.
                this.badgeInfo.badgeCount = 0;
            }
            if (isChecked) {
                String type = this.badgeInfo.updaterId;
                // These badge types need extra access before they can be turned on.
                if (TextUtils.equals(type, "MissedCall") || TextUtils.equals(type, "UnreadMessages") || TextUtils.equals(type, "UnreadGMail")) {
                    switch (this.badgeInfo.updaterId) {
                        case "UnreadMessages":
                            requestPermissionThenEnable(buttonView, UltConst.Sec.SMS_PERMISSION_DIALOG);
                            return;
                        case "UnreadGMail":
                            new PermissionHelper().request(BadgeSettingsActivity.this, "permission_of_badge", new DispatchingCallback(this, buttonView, 3));
                            return;
                        case "MissedCall":
                            requestPermissionThenEnable(buttonView, UltConst.Sec.CALL_PERMISSION_DIALOG);
                            return;
                        default:
                            return;
                    }
                }
            }
            saveEnabled(isChecked);
        }

        /**
         * Writes the record, then sets the updater's state in the badge manager. The updater runs
         * only when both the global switch and this badge are on: global off with enabled true
         * gives false.
         */
        public final void saveEnabled(boolean enabled) {
            this.badgeInfo.enabled = enabled;
            BadgeSettingsActivity.this.infoBadgeDao.update(this.badgeInfo);
            LauncherApplication.getInstance2().getInfoBadgeManager().setUpdaterEnabled(this.badgeInfo.updaterId, InfoBadgePrefs.GLOBAL_ENABLED.getValue(BadgeSettingsActivity.this).booleanValue() && enabled);
        }

        /**
         * If notification listener access is already granted, the badge is enabled at once.
         * Otherwise a confirm dialog titled with the badge's title is shown, its section view is
         * logged, and the listeners decide what happens next.
         */
        public final void requestPermissionThenEnable(CompoundButton buttonView, UltConst.Sec sec) {
            Activity activity = getActivity();
            if (PullNotification.isNotificationListenerEnabled(activity)) {
                saveEnabled(true);
                return;
            }
            // Asks the user to grant notification access before enabling the badge.
            SectionDialogLinks links = new SectionDialogLinks(activity, sec);
            BadgeRecord record = this.badgeInfo;
            CancelActionListener cancelListener = new CancelActionListener(this, buttonView, links, 1);
            ConfirmClickListener confirmListener = new ConfirmClickListener(this, activity, links, 4);
            BuzzAlertDialog.Builder builder = new BuzzAlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.notification_access_confirm_dialog, null);
            builder.setView(view);
            builder.setCancelable(true);
            // Cancelling with back or a tap outside is routed to cancelListener, which was given
            // the switch view.
            builder.setOnCancelListener(new DialogCancelListener(cancelListener, 3));
            BuzzAlertDialog dialog = builder.create();
            // The format string takes the badge's title as its argument.
            String title = String.format(activity.getString(R.string.notification_access_confirm_title), record.title);
            ((TextView) view.findViewById(R.id.dlg_title)).setText(title);
            ((Button) view.findViewById(R.id.dlg_check_btn)).setOnClickListener(new ActionClickListener(confirmListener, dialog, 4));
            DialogUtils.showDialog(dialog);
            UltConst.PageType pageType = SectionDialogLinks.Companion.getPageType();
            UltTracker.clearSender(pageType);
            UltTracker.logSectionView(links.getContext(), pageType, links.getSec());
        }

        /**
         * Unlike saveEnabled, this only writes the record and leaves the badge manager's updater
         * state as it was.
         */
        public final void updateEnabledOnly(boolean enabled) {
            this.badgeInfo.enabled = enabled;
            BadgeSettingsActivity.this.infoBadgeDao.update(this.badgeInfo);
        }
    }

    /**
     * Every call recomputes titles and switch states from the DAO, so it can be called again after
     * any change.
     */
    public final void rebuildSettingsList() {
        List<BadgeRecord> badgeItems = this.infoBadgeDao.findAll();
        for (BadgeRecord item : badgeItems) {
            // Built-in updater types get fixed string titles. Other records use the cached app
            // label of their component, with fallbacks for two messenger packages when no label is
            // found. A record that matches none of these ends with a null title.
            String title = null;
            if ("MissedCall".equals(item.updaterId)) {
                title = getResources().getString(R.string.badge_settings_call_title);
            } else if ("UnreadEmail".equals(item.updaterId)) {
                title = getResources().getString(R.string.badge_settings_email_title);
            } else if ("UnreadGMail".equals(item.updaterId)) {
                title = getResources().getString(R.string.badge_settings_gmail_title);
            } else if ("UnreadMessages".equals(item.updaterId)) {
                title = getResources().getString(R.string.badge_settings_sms_title);
            } else if (BadgeTypes.AU_EMAIL.equals(item.updaterId)) {
                title = getResources().getString(R.string.badge_settings_au_email);
            } else if (item.component != null) {
                ComponentName componentName = item.component;
                ApplicationData appData = LauncherApplication.getInstance2().getApplicationDataCache().get(componentName, 0);
                title = appData != null ? appData.getTitle() : null;
                if (TextUtils.isEmpty(title)) {
                    if (componentName.getPackageName().equals("com.kakao.talk")) {
                        title = getString(R.string.badge_switch_messeger_kakaotalk);
                    } else if (componentName.getPackageName().equals("jp.naver.line.android")) {
                        title = getString(R.string.badge_switch_messeger_line);
                    }
                }
            }
            item.title = title;
        }
        List<SettingsItem> items = new ArrayList<>();
        // Rows are placed by index: spacer, global switch, spacer. The badge rows, weekly switch
        // and footer are appended after them in that order.
        items.add(0, new SpaceItem());
        PrefSwitchItem masterSwitchItem = new PrefSwitchItem(this, 0, R.string.badge_settings_global_option_title, R.string.badge_settings_global_option_summary);
        masterSwitchItem.bindPref(InfoBadgePrefs.GLOBAL_ENABLED);
        masterSwitchItem.setCheckedListener(new CheckedChangeListener(this, 2));
        items.add(1, masterSwitchItem);
        items.add(2, new SpaceItem());
        for (BadgeRecord record : badgeItems) {
            items.add(new BadgeItem(this, record));
        }
        InfoBadgeSwitchItem weeklyItem = new InfoBadgeSwitchItem(this, R.string.badge_settings_weekly_buzz_word);
        PrefsHelper.BoolKey weeklyPref = InfoBadgePrefs.WEEKLY_BUZZ_WORD_ENABLED;
        weeklyItem.setBoolKey(weeklyPref);
        // The weekly switch's checked state is read straight from its pref when the row is built.
        weeklyItem.setChecked(weeklyPref.getValue(weeklyItem.getActivity()));
        weeklyItem.setCheckedListener(new app.quatalio.CheckedChangeListener(this, 1));
        items.add(weeklyItem);
        items.add(new FooterItem());
        setAdapterItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume calls rebuildSettingsList, which reads from it; onCreate
        // always runs first.
        this.infoBadgeDao = LauncherApplication.getInstance2().getInfoBadgeDao();
        UltTracker.logViewForType(this, UltConst.PageType.BADGE_SETTINGS);
        ScreenName.SETTING_BADGE.sendLog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UltTracker.clearSender(UltConst.PageType.BADGE_SETTINGS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up access or account changes made while the screen was
        // in the background.
        rebuildSettingsList();
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.reportActivityStop(this);
    }
}
