/*
 * Routes checked-change events from several settings screens through one class. The kind value
 * chooses both the branch and the activity type that owner is cast to, so a kind paired with the
 * wrong owner fails with ClassCastException. Kind 0 broadcasts the component names of every stored
 * matching result and refreshes the app preference list. Kind 1 logs the badge toggle as ON or OFF
 * and refreshes, and kind 2 only refreshes. Every other kind logs a main-settings toggle. Only
 * kind 1 and the default branch read isChecked.
 */
package app.quatalio;

import android.content.Intent;
import android.widget.CompoundButton;

import app.obvator.ComponentRef;
import kotlin.jvm.internal.Intrinsics;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.app.settings.GestureSettingsActivity;
import com.quabevik.aqua.launcher.app.settings.SettingsConstants;
import com.quabevik.aqua.launcher.app.settings.SettingsListActivity;
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public CheckedChangeListener(SettingsListActivity owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                AppPreferenceListActivity activity = (AppPreferenceListActivity) this.owner;
                int defaultValue = AppPreferenceListActivity.DEFAULT_VALUE;
                Objects.requireNonNull(activity);
                Intent intent = new Intent("action_update_workspace_children_view");
                // setPackage limits delivery of the broadcast to receivers in that one package.
                intent.setPackage("com.quabevik.aqua.launcher.buzzhome");
                ArrayList<String> componentNames = new ArrayList<String>();
                List<ComponentRef> obvaTorRefs = LauncherApplication.getInstance2().getObvaTorResultDao().findAll();
                Iterator<ComponentRef> iterator = obvaTorRefs.iterator();
                // Each stored result's component is converted to a String by ComponentNameMapper,
                // because the extra is a string list.
                while (iterator.hasNext()) {
                    componentNames.add(ComponentNameMapper.marshall(iterator.next().component));
                }
                intent.putStringArrayListExtra("extra_key_componentnames_of_update_items", componentNames);
                // The broadcast is sent before the local list is refreshed, and both happen
                // whatever the checked state is.
                activity.sendBroadcast(intent);
                activity.refreshAdapter();
                break;
            }
            case 1: {
                BadgeSettingsActivity activity = (BadgeSettingsActivity) this.owner;
                Objects.requireNonNull(activity);
                UltConst.PageType pageType = SettingsConstants.INSTANCE.getSettingsPageType();
                // A true checked state maps to Slk.ON and false maps to Slk.OFF.
                UltConst.Slk slk = isChecked ? UltConst.Slk.ON : UltConst.Slk.OFF;
                UltTracker.logEventSlk(activity, SettingsConstants.INSTANCE.getSettingsPageType(), UltConst.EventName.WEEKLY_BUZZ, UltConst.Key.SET, slk);
                activity.refreshAdapter();
                break;
            }
            case 2: {
                GestureSettingsActivity activity = (GestureSettingsActivity) this.owner;
                activity.refreshAdapter();
                break;
            }
            default: {
                SettingsMainActivity activity = (SettingsMainActivity) this.owner;
                // A null owner is rejected before the toggle log is sent.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.sendToggleLog(UltConst.EventName.KISEKAE_OPTION, UltConst.Key.KI_OPT, isChecked);
            }
        }
    }
}
