/*
 * Logs switch toggles on the main settings screen. Variant 0 handles the memory-keeping switch and
 * any other value handles the screen-lock switch.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.widget.CompoundButton;

import com.quabevik.aqua.launcher.app.service.LongRunService;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsMainSwitchListener
  implements CompoundButton.OnCheckedChangeListener {
  public final int variant;
  public final SettingsMainActivity activity;
  
  public SettingsMainSwitchListener(SettingsMainActivity act, int variant) {
    this.variant = variant;
    this.activity = act;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    SettingsMainActivity settingsMainActivity;
    // The default arm returns after logging; only variant 0 breaks out to the code after the
    // switch.
    switch (variant) {
      default:
        settingsMainActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingsMainActivity, "this$0");
        settingsMainActivity.sendToggleLog(UltConst.EventName.SCREEN_LOCK, UltConst.Key.SET, isChecked);
        return;
      case 0:
        break;
    } 
    settingsMainActivity = this.activity;
    Intrinsics.checkNotNullParameter(settingsMainActivity, "this$0");
    settingsMainActivity.sendToggleLog(UltConst.EventName.ADVANCED_SETTING, UltConst.Key.KEEP_MEM, isChecked);
    // Turning the switch off stops LongRunService, while turning it on only logs here.
    if (!isChecked) {
      settingsMainActivity.stopService(new Intent(settingsMainActivity, LongRunService.class));
    }
  }
}
