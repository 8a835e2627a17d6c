/*
 * Applies a setting chosen in the UI, as a Kotlin callback returning Unit, with the kind picking
 * the branch. Kind 0 stores a season effect's name, asks the home activity to update its GL
 * wallpaper when a callback is present, and refreshes the season list. Kind 1 stores the current
 * panel's outer margin. Any other kind passes a package name to a dialog as a scheduled task.
 */
package app.workspaceedit.listeners;

import com.quabevik.aqua.launcher.app.BriroZoAppDialog;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.HomeActivityCallbacks;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.PackageKindRunnable;
import app.animation2.FeatureFlags;
import app.effect.SeasonEffect;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.Objects;

import kotlin.Unit;

/**
 * The kind decides what target is: the edit callbacks for kinds 0 and 1, a BriroZoAppDialog
 * otherwise. A mismatch throws ClassCastException at the cast.
 */
public final class SettingChangeHandler implements kotlin.jvm.functions.Function1<Object, Unit> {

    public final int kind;
    public final Object target;

    public SettingChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Unit invoke(Object t) {
        // kinds 0 and 1 act on the edit view callbacks, any other kind on the resolve app dialog
        switch (kind) {
            case 0: {
                WorkspaceEditView.EditController owner = (WorkspaceEditView.EditController) target;
                SeasonEffect seasonEffect = (SeasonEffect) t;
                Objects.requireNonNull(owner);
                // A null effect stores null in place of a name.
                FeatureFlags.seasonEffect.setValue(owner.getEditView().getContext(), seasonEffect != null ? seasonEffect.getName() : null);

                WorkspaceEditView.SeasonEffectCallback activityHolder = owner.getEditView().seasonEffectCallback;
                // Without a callback the preference is still saved and the list refreshed, but the
                // wallpaper isn't updated. A callback that isn't a HomeActivityCallbacks throws
                // ClassCastException at the cast.
                if (activityHolder != null) {
                    HomeActivity activity = ((HomeActivityCallbacks) activityHolder).activity;
                    activity.updateGlWallpaper();
                }
                owner.getEditView().seasonEffectAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }
            case 1: {
                WorkspaceEditView.EditController owner = (WorkspaceEditView.EditController) target;
                Integer margin = (Integer) t;
                DesktopPanelView panelView = owner.getEditView().getCurrentPanelView();
                Unit result;
                // With no current panel view, nothing is saved and the outer margin list isn't
                // refreshed.
                if (panelView == null) {
                    result = Unit.INSTANCE;
                } else {
                    Panel panel = (Panel) panelView.getTag();
                    // Saves and re-applies only on a real change; choosing the current value just
                    // refreshes the list. For example, an outMargin of 12 and a value of 12 skips
                    // the save.
                    if (panel.getOutMargin() != margin.intValue()) {
                        panel.setOutMargin(margin);
                        Objects.requireNonNull(owner.getEditView());
                        // Only the outMargin field is named for the save.
                        LauncherApplication.getInstance().getItemDao().save(panel, new String[]{"outMargin"});
                        panelView.applyPanelMargins();
                    }
                    owner.getEditView().outMarginAdapter.notifyDataSetChanged();
                    result = Unit.INSTANCE;
                }
                return result;
            }
            default: {
                BriroZoAppDialog dialog = (BriroZoAppDialog) target;
                String packageName = (String) t;
                Objects.requireNonNull(dialog);
                // The package name goes, with kind 0, into a PackageKindRunnable that the dialog
                // takes through subscribeTask.
                dialog.subscribeTask(new PackageKindRunnable(dialog, packageName, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
