/*
 * Builds the advanced settings list, separating groups with margin items. The list includes
 * navigation rows, preference switches, an icon-size toggle guarded by a confirm dialog, a widget
 * self-refresh picker, a launcher restart, a web cache clear, and a debug-only web debugging
 * switch. The list is rebuilt on every resume. The self-refresh picker creates one row per
 * interval, each tagged with an AppWidgetSelfRefreshTag. It pre-checks the row matching the stored
 * config, keeps at most one row checked while the user taps, and on OK writes both config values
 * from the chosen tag.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWebViewConfig;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.PopupListDialog;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingsActivity extends AbsSettingsIndexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume makes switch states reflect preferences that changed while
        // another screen was open.
        setListMenuItems();
    }

    public void setListMenuItems() {
        List<AbsMenuItem> optionsList = new ArrayList<AbsMenuItem>();
        NormalMenuItem menuItem;

        optionsList.add(new MarginMenuItem());
        
        // 구글 푸시 메뉴
        menuItem = new NormalMenuItem(this, null, 0, R.string.notification_settings_title, R.string.notification_settings_summary, new Intent(this, NotificationSettingsActivity.class));
        menuItem.setHasDepth(true);
        optionsList.add(menuItem);

    	// 시스템 배경화면
    	menuItem = new NormalMenuItem(this, null, 0, R.string.wallpaper_settings_title, R.string.wallpaper_settings_summary, new Intent(this, SystemWallpaperSettingsActivity.class), true);
    	menuItem.setHasDepth(true);
    	optionsList.add(menuItem);

        // 프로세스를 계속 유지할 것인가?
    	PrefsSwitchMenuItem keepProcessMenuItem = new PrefsSwitchMenuItem(this, null, 0, R.string.keepprocess_settings_title, R.string.keepprocess_settings_summary);
    	keepProcessMenuItem.setPrefs(HomePrefs.SettingsPrefs.KEEP_PROCESS_ON_BACKGROUND);
    	optionsList.add(keepProcessMenuItem);

    	// 거대 아이콘 최적화
        final SwitchMenuItem iconSizeMenuItem = new SwitchMenuItem(this, null, 0, R.string.iconsize_optimization_settings_title, R.string.iconsize_optimization_settings_summary);
        iconSizeMenuItem.setChecked(HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.getValue(this));

        // Captured so the nested dialog listeners can pass the activity as the context for
        // preference reads and writes.
        final AdvancedSettingsActivity activity = this;
        iconSizeMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle only opens a confirm dialog; the stored preference stays unchanged
                // until the positive button is pressed.
                BuzzAlertDialog alertDialog = new BuzzAlertDialog(AdvancedSettingsActivity.this);
                alertDialog.setMessage(getString(R.string.iconsize_optimization_dlg_message));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored value is inverted rather than taken from isChecked,
                                // and the launcher restarts so the new icon sizing takes effect.
                                HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.setValue(activity, !HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.getValue(activity), true);
                                LauncherApplication.getInstance().restartLauncher();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On cancel the switch is reset from the stored preference and the adapter
                        // is notified, so the row redraws in its old state.
                        iconSizeMenuItem.setChecked(HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.getValue(activity));
                        ((ArrayAdapter<?>)getListView().getAdapter()).notifyDataSetChanged();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or outside-touch dismissal restores the switch the same way as the
                        // cancel button.
                        iconSizeMenuItem.setChecked(HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.getValue(activity));
                        ((ArrayAdapter<?>)getListView().getAdapter()).notifyDataSetChanged();
                    }
                });
                alertDialog.show();
            }
        });
        optionsList.add(iconSizeMenuItem);

        // 블러 이펙트 사용 여부 설정
        PrefsSwitchMenuItem blurEffectMenuItem = new PrefsSwitchMenuItem(this, null, 0, R.string.blur_enable_settings_title, R.string.blur_enable_settings_summary);
        blurEffectMenuItem.setPrefs(HomePrefs.SettingsPrefs.BLUR_ENABLED);
        optionsList.add(blurEffectMenuItem);

        optionsList.add(new MarginMenuItem());

        // 앱위젯 auto refresh 기능 설정
        menuItem = new NormalMenuItem(this, null, 0, R.string.setting_advanced_appwidget_selfrefresh_title, R.string.setting_advanced_appwidget_selfrefresh_summary, null);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAppWidgetSelfRefresh();
            }
        });
        optionsList.add(menuItem);

        optionsList.add(new MarginMenuItem());

        NormalMenuItem createFloatingLauncherMenuItem = new NormalMenuItem(this, null, 0, R.string.settings_advanced_floating_launcher_title, R.string.settings_advanced_floating_launcher_description, new Intent(this, FloatingLauncherSettingsActivity.class));
        createFloatingLauncherMenuItem.setHasDepth(true);
        createFloatingLauncherMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAppWidgetSelfRefresh();
            }
        });
        optionsList.add(createFloatingLauncherMenuItem);

        optionsList.add(new MarginMenuItem());

        menuItem = new NormalMenuItem(this, null, 0, R.string.restart_launcher_settings_title, R.string.restart_launcher_settings_summary, null);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherApplication.getInstance().restartLauncher();
            }
        });
        optionsList.add(menuItem);

        NormalMenuItem clearCacheMenuItem = new NormalMenuItem(this, null, 0, R.string.setting_advanced_homepackbuzz_cache_delete, R.string.setting_advanced_homepackbuzz_cache_delete_summary, null);
        clearCacheMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temporary WebView exists only to call clearCache(true); WebView caches are
                // per-application, so this also removes cached disk files for the app's other
                // WebViews. It is destroyed right away.
                WebView webview = new WebView(AdvancedSettingsActivity.this);
                webview.clearCache(true);
                webview.destroy();
                showToastMessage(R.string.setting_advanced_homepackbuzz_cache_delete_complete);
            }
        });
        optionsList.add(clearCacheMenuItem);

        // The web contents debugging switch is added only in debug builds.
        if (LauncherApplication.DEBUG) {
            final HomepackbuzzWebViewConfig webViewConfig = new HomepackbuzzWebViewConfig(this);
            SwitchMenuItem switchMenuItem = new SwitchMenuItem(this, null, 0, R.string.settings_webview_debugging_title, R.string.settings_webview_debugging_desc);
            switchMenuItem.setChecked(webViewConfig.isWebContentsDebuggingEnabled());
            switchMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Applied immediately with no confirmation, unlike the icon-size switch.
                    webViewConfig.setWebContentsDebuggingEnabled(isChecked);
                }
            });
            optionsList.add(switchMenuItem);
        }

        optionsList.add(new FooterMenuItem());

        setList(optionsList);
    }

    /**
     * Builds one picker row: the title is either the formatted minutes or the off label, and the
     * tag holds the matching interval in milliseconds.
     */
    private PopupListDialog.ListItem createListItem(boolean updateViews, long minutes) {
        String title;
        if (updateViews) {
            title = getString(R.string.setting_advanced_appwidget_selfrefresh_option_minutes, minutes);
        }
        else {
            title = getString(R.string.setting_advanced_appwidget_selfrefresh_option_off);
        }

        PopupListDialog.ListItem item = new PopupListDialog.SimpleListItem(title, null);

        // Minutes become milliseconds in long arithmetic; for example, 15 minutes gives 15 × 60 ×
        // 1000 = 900000 ms. The off row passes 0 and so gets 0 ms.
        long intervalMs = minutes * 60 * 1000;
        item.setTag(new AppWidgetSelfRefreshTag(updateViews, intervalMs));
        return item;
    }

    private void onClickAppWidgetSelfRefresh() {
        final PopupListDialog listDialog = new PopupListDialog(this);

        int[] values = getResources().getIntArray(R.array.appwidget_self_update_interval_min);
        // The off row always comes first, followed by one row per array value in array order.
        listDialog.addListItem(createListItem(false, 0));
        for (int minutes : values) {
            listDialog.addListItem(createListItem(true, minutes));
        }

        LayoutInflater inflater = listDialog.getLayoutInflater();

        View customTitleView = inflater.inflate(R.layout.alertdialog_title_with_help_icon, null, false);
        TextView titleTextView = (TextView)customTitleView.findViewById(R.id.title_text);
        titleTextView.setText(R.string.setting_advanced_appwidget_selfrefresh_title);

        ImageView iconView = (ImageView)customTitleView.findViewById(R.id.help_icon);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppWidgetSelfRefreshHelpDialog();
            }
        });
        listDialog.setCustomTitleView(customTitleView);

        listDialog.setEnableItemCheckView(true);
        // Emulates single choice: the clicked row becomes checked and every other row is
        // unchecked.
        listDialog.setOnListItemClickListener(new PopupListDialog.OnListItemClickListener() {
            @Override
            public void onListItemClick(PopupListDialog.ListItem clickedItem) {
                int count = listDialog.getListItemCount();
                for (int i = 0; i < count; i++) {
                    PopupListDialog.ListItem item = listDialog.getListItem(i);
                    item.setChecked(item == clickedItem);
                }
                listDialog.notifyDataSetChanged();
            }
        });

        listDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
        listDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first checked row wins; if duplicate intervals were both pre-checked, the
                // earlier row is the one saved.
                PopupListDialog.ListItem selectedListItem = null;

                int count = listDialog.getListItemCount();
                for (int i = 0; i < count; i++) {
                    PopupListDialog.ListItem item = listDialog.getListItem(i);
                    if (item.isChecked()) {
                        selectedListItem = item;
                        break;
                    }
                }

                // nothing checked: keep the current setting
                if (selectedListItem == null) {
                    return;
                }

                AppWidgetSelfRefreshTag tag = (AppWidgetSelfRefreshTag)selectedListItem.getTag();
                // Both values are written together, so choosing off also overwrites the stored
                // interval with 0.
                LauncherAppWidgetHost.SelfStartListeningConfig.UPDATE_WIDGETVIEW.setValue(AdvancedSettingsActivity.this, tag.isUpdateView());
                LauncherAppWidgetHost.SelfStartListeningConfig.INTERVAL.setValue(AdvancedSettingsActivity.this, tag.getIntervalMs());
            }
        });

        // Pre-check rule: the off row is checked whenever updates are disabled, whatever the
        // stored interval. An interval row is checked only when updates are enabled and its
        // milliseconds equal the stored value. If the stored interval matches no array entry,
        // nothing is checked, and OK with no selection changes nothing.
        boolean updateViews = LauncherAppWidgetHost.SelfStartListeningConfig.UPDATE_WIDGETVIEW.getValue(this);
        long curIntervalMs = LauncherAppWidgetHost.SelfStartListeningConfig.INTERVAL.getValue(this);

        int count = listDialog.getListItemCount();
        for (int i = 0; i < count; i++) {
            PopupListDialog.ListItem item = listDialog.getListItem(i);
            AppWidgetSelfRefreshTag tag = (AppWidgetSelfRefreshTag)item.getTag();

            if (tag.isUpdateView() == false && updateViews == false) {
                item.setChecked(true);
            }
            else if (tag.isUpdateView() == true && updateViews == true) {
                if (tag.getIntervalMs() == curIntervalMs) {
                    item.setChecked(true);
                }
            }
        }

        DialogUtils.safeShow(listDialog);
    }

    private void showAppWidgetSelfRefreshHelpDialog() {
        new BuzzAlertDialog.Builder(this)
                .setMessage(R.string.setting_advanced_appwidget_selfrefresh_help_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showToastMessage(int resID) {
        LauncherUtils.showToast(getApplicationContext(), resID);
    }

    /**
     * Inner tag class attached to each picker row, pairing the update flag with the interval in
     * milliseconds. The off row holds false and 0.
     */
    class AppWidgetSelfRefreshTag {

        boolean updateViews;
        long intervalMs;

        public AppWidgetSelfRefreshTag(boolean updateViews, long intervalMs) {
            this.updateViews = updateViews;
            this.intervalMs = intervalMs;
        }

        public boolean isUpdateView() {
            return updateViews;
        }

        public long getIntervalMs() {
            return intervalMs;
        }

    }

}
