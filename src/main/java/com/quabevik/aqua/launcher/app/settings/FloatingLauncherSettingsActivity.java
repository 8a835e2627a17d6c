/*
 * Builds the floating launcher settings screen: switch rows for on/off, show-always and toggle
 * alert, a theme row, spacers and a footer. Turning the main switch on or off starts or stops the
 * floating launcher. Show-always switches between the floating service and the controller tied to
 * the home activity. settingItems lists the rows that may follow the on/off preference;
 * applyFloatingState enables or disables its TitleSummaryItem entries at creation and before every
 * adapter refresh.
 */
package com.quabevik.aqua.launcher.app.settings;

import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingSettingsKeys;
import app.launcher.core.home.widget.floating.FloatingWidgetUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingService;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingThemeActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.settings.row.FooterItem;
import app.settings.row.PrefSwitchItem;
import app.settings.row.SettingsItem;
import app.settings.row.SpaceItem;
import app.settings.row.TitleSummaryItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ult.UltConst;

public class FloatingLauncherSettingsActivity extends SettingsListActivity {

	/**
	 * The on/off switch is not added here, so applyFloatingState never disables it and the feature
	 * can always be turned back on.
	 */
	public List<SettingsItem> settingItems = new ArrayList<SettingsItem>();

	/**
	 * Reapplies enabled states before the base refresh, so the rebuilt rows match the current
	 * on/off value.
	 */
	@Override
	public void refreshAdapter() {
		this.applyFloatingState();
		super.refreshAdapter();
	}

	/**
	 * Only the theme row and SwitchItem entries are updated; other item types are left unchanged.
	 */
	public final void applyFloatingState() {
		final boolean enabled = FloatingSettingsKeys.FLOATING_ENABLED.getValue(this);

		// Each TitleSummaryItem in settingItems is enabled exactly when the floating preference is
		// on; entries of other types are skipped.
		for (SettingsItem item : this.settingItems) {
			if (item instanceof TitleSummaryItem) {
				((TitleSummaryItem)item).setEnabled(enabled);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launching intent with disable_back_button set to true hides the action bar back
		// button; a missing intent or extra leaves it shown.
		Intent i = getIntent();
		if (i != null) {
			if (i.getBooleanExtra("disable_back_button", false)) {
				getActionBarLayout().setBackButtonVisibility(View.GONE);
			}
		}

		List<SettingsItem> items = new ArrayList<SettingsItem>();

		// on/off
		items.add(new SpaceItem());
		PrefSwitchItem onoffSwitchItem = new PrefSwitchItem(this, 0, R.string.settings_floating_on_off_title, R.string.settings_floating_on_off_desc);
		onoffSwitchItem.bindPref(FloatingSettingsKeys.FLOATING_ENABLED);
		// Turning on starts the floating service when show-always is set; otherwise it attaches
		// the controller to the home activity and starts it. Turning off stops the controller.
		// Both paths refresh the rows, record the choice and update the floating widgets.
		onoffSwitchItem.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (FloatingSettingsKeys.SHOW_ALWAYS.getValue(FloatingLauncherSettingsActivity.this)) {
						FloatingService.startFloatingService(FloatingLauncherSettingsActivity.this, null);
					} else {
						LauncherApplication.getInstance().getFloatingLauncherController().setHomeActivity(LauncherApplication.getInstance().getHomeActivity());
						LauncherApplication.getInstance().getFloatingLauncherController().startFloatingLauncher(FloatingLauncherSettingsActivity.this);
					}

					refreshAdapter();
				} else {
					LauncherApplication.getInstance().getFloatingLauncherController().stopFloatingLauncher();

					refreshAdapter();
				}

				UltTracker.trackClick(FloatingLauncherSettingsActivity.this, UltConst.PageType.FLOATING_SETTINGS, UltConst.Sec.Q_A_ONF
					, isChecked ? UltConst.Slk.ON : UltConst.Slk.OFF);

				FloatingWidgetUtils.updateWidgets(FloatingLauncherSettingsActivity.this);
			}
		});
		items.add(onoffSwitchItem);

		// show always
		items.add(new SpaceItem());
		PrefSwitchItem showalwaysSwitchItem = new PrefSwitchItem(this, 0, R.string.quick_access_settings_show_always_title, R.string.quick_access_settings_show_always_description);
		showalwaysSwitchItem.bindPref(FloatingSettingsKeys.SHOW_ALWAYS);
		showalwaysSwitchItem.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// From API 23, turning show-always on without overlay permission reverts the
				// switch and the preference to false. It then opens the system overlay permission
				// screen with request code 1111 and returns before any launcher is restarted.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					if (isChecked && !Settings.canDrawOverlays(FloatingLauncherSettingsActivity.this)) {
						buttonView.setChecked(false);
						FloatingSettingsKeys.SHOW_ALWAYS.setValue(FloatingLauncherSettingsActivity.this, false);
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, 1111);
						return;
					}
				}

				// The current floating launcher is stopped first, then the mode for the new value
				// starts: the service when checked, otherwise the controller, and the controller
				// only if a home activity exists.
				LauncherApplication.getInstance().getFloatingLauncherController().stopFloatingLauncher();

				if (isChecked) {
					FloatingService.startFloatingService(FloatingLauncherSettingsActivity.this, null);
				} else {
					HomeActivity home = LauncherApplication.getInstance().getHomeActivity();
					if (home != null) {
						LauncherApplication.getInstance().getFloatingLauncherController().setHomeActivity(home);
						LauncherApplication.getInstance().getFloatingLauncherController().startFloatingLauncher(FloatingLauncherSettingsActivity.this);
					}
				}

				UltTracker.trackClick(FloatingLauncherSettingsActivity.this, UltConst.PageType.FLOATING_SETTINGS, UltConst.Sec.Q_A_AS
					, isChecked ? UltConst.Slk.ON : UltConst.Slk.OFF);
			}
		});
		items.add(showalwaysSwitchItem);
		this.settingItems.add(showalwaysSwitchItem);

		// theme
		TitleSummaryItem themeItem = new TitleSummaryItem(this, R.string.settings_floating_theme_title, R.string.settings_floating_theme_desc);
		themeItem.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FloatingLauncherSettingsActivity.this, FloatingThemeActivity.class));
			}
		});
		themeItem.setShowDepthArrow(true);
		items.add(themeItem);
		this.settingItems.add(themeItem);

		// toggle alert
		PrefSwitchItem toggleAlertItem = new PrefSwitchItem(this, 0, R.string.quick_access_settings_toggle_alert_title, R.string.quick_access_settings_toggle_alert_description);
		toggleAlertItem.bindPref(FloatingSettingsKeys.TOGGLE_ALERT);
		toggleAlertItem.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UltTracker.trackClick(FloatingLauncherSettingsActivity.this, UltConst.PageType.FLOATING_SETTINGS, UltConst.Sec.Q_A_ALT
					, isChecked ? UltConst.Slk.ON : UltConst.Slk.OFF);
			}
		});
		items.add(toggleAlertItem);
		this.settingItems.add(toggleAlertItem);

		// storage info
		items.add(new FooterItem());

		// Applied before the adapter is set, so the first rows shown already match the preference.
		this.applyFloatingState();

		setAdapterItems(items);

		// Page tracking started here is ended in onDestroy.
		UltTracker.startPage(this, UltConst.PageType.FLOATING_SETTINGS);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		UltTracker.endPage(UltConst.PageType.FLOATING_SETTINGS);
	}
}
