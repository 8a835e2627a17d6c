/*
 * Reacts to a switch being toggled, with the variant picking one of three unrelated behaviors. The
 * untyped owner and payload fields are cast to whatever types the chosen branch expects. Variant 0
 * shows a confirmation dialog about icon-size optimization on the main settings screen. Variant 1
 * stores the lock-layout flag from a label-color fragment and updates its change state. Any other
 * variant logs a lock-screen event, then either launches a live wallpaper intent or disables the
 * wallpaper. An owner or payload of the wrong type for the variant fails with ClassCastException
 * at the cast.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResultLauncher;

import com.quabevik.appwidget.view.DialogClickHandler;
import com.quabevik.appwidget.view.DialogClickListener3;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.LabelColorFragment;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.dialog.AlertController2;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.internal.Intrinsics;
import app.wallpaper.LiveWallpaperController;
import app.settings.row.SwitchNewItem;
import app.quasalio.UltTracker;
import app.viewmodel.ProgressViewModel;

public final class PermissionRequester
  implements CompoundButton.OnCheckedChangeListener {
  public final int variant;
  /**
   * Both fields are Object because their concrete types differ per variant; each branch casts them
   * itself.
   */
  public final Object owner;
  public final Object payload;
  
  public PermissionRequester(Object owner, Object payload, int variant) {
    this.variant = variant;
    this.owner = owner;
    this.payload = payload;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
    if (this.variant != 0) {
      if (this.variant != 1) {
        LiveWallpaperSettingActivity liveWallpaperSettingActivity = (LiveWallpaperSettingActivity)this.owner;
        LiveWallpaperController liveWallpaperController = (LiveWallpaperController)this.payload;
        Intrinsics.checkNotNullParameter(liveWallpaperSettingActivity, "this$0");
        Intrinsics.checkNotNullParameter(liveWallpaperController, "$liveWallpaperController");
        Intrinsics.checkNotNullParameter(button, "button");
        // The event is logged before acting, so both the on and the off state are recorded.
        UltTracker.logEventSlk(liveWallpaperSettingActivity, UltConst.PageType.BUZZ_SETTINGS, UltConst.EventName.LOCK_KISEKAE, UltConst.Key.SET, isChecked ? UltConst.Slk.ON : UltConst.Slk.OFF);
        if (isChecked) {
          // The launcher delivers the outcome of the wallpaper intent to whatever callback it was
          // registered with, not to this listener.
          ActivityResultLauncher<Intent> activityResultLauncher = liveWallpaperSettingActivity.settingResultLauncher;
          Intrinsics.checkNotNullParameter(activityResultLauncher, "liveWallpaperServiceStarter");
          activityResultLauncher.launch(liveWallpaperController.createWallpaperIntent(liveWallpaperSettingActivity), null);
        } else {
          liveWallpaperController.disableWallpaper(liveWallpaperSettingActivity);
        } 
      } else {
        boolean changed;
        LabelColorFragment labelColorFragment = (LabelColorFragment)this.owner;
        View view = (View)this.payload;
        Intrinsics.checkNotNullParameter(labelColorFragment, "this$0");
        Intrinsics.checkNotNullParameter(view, "$view");
        // Display options may be null; then neither the flag nor the saved prefs change, but the
        // refresh and the loading update below still run.
        AppSettingsState fenreVioView = labelColorFragment.getDisplayOptions();
        if (fenreVioView != null)
          fenreVioView.lockLayout = isChecked; 
        if (fenreVioView != null)
          fenreVioView.savePrefs(view.getContext()); 
        labelColorFragment.refreshOnUiThread();
        // eventViewModel is a late-initialized property; if it is still null, this branch throws
        // instead of updating the view model.
        ProgressViewModel progressViewModel = labelColorFragment.eventViewModel;
        if (progressViewModel != null) {
          changed = labelColorFragment.getHasChanges();
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("eventViewModel");
          throw null;
        } 
        // The fragment's has-changes result is passed as the loading flag.
        progressViewModel.setLoading(changed);
      } 
    } else {
      SettingsMainActivity settingsMainActivity = (SettingsMainActivity)this.owner;
      SwitchNewItem switchNewItem = (SwitchNewItem)this.payload;
      Intrinsics.checkNotNullParameter(settingsMainActivity, "this$0");
      Intrinsics.checkNotNullParameter(switchNewItem, "$iconSizeMenuItem");
      // The switch's new state is not read here; the confirm handler gets only the activity, while
      // the negative button and the cancel listener also get the switch item.
      AlertController2 alertController2 = new AlertController2(settingsMainActivity, R.style.Theme_BuzzAlertDialog);
      alertController2.message = settingsMainActivity.getString(R.string.iconsize_optimization_dlg_message);
      alertController2.setButton(DialogInterface.BUTTON_POSITIVE, R.string.confirm, new DialogClickListener3(settingsMainActivity, 5));
      alertController2.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, new DialogClickHandler(switchNewItem, settingsMainActivity, 3));
      // Cancelling the dialog, for example by the back key, goes through a separate listener that
      // receives the same switch item and activity as the negative button.
      alertController2.setOnCancelListener(new SettingsCancelListener(switchNewItem, settingsMainActivity, 0));
      alertController2.show();
    } 
  }
}
