/*
 * Turns a choice from the workspace edit menus into stored settings, as a Kotlin one-argument
 * callback that always returns Unit. The kind fixed at construction picks the branch, and with it
 * the type the value must have: kind 0 needs an InfoBadgeStyle and every other kind needs a
 * WorkspaceDisplayOptions. A value of the wrong type throws ClassCastException at the cast. In
 * each branch the settings are written first and the matching adapter of the owner's edit view is
 * refreshed last.
 */
package app.workspaceedit.listeners;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;

import java.util.Objects;

import kotlin.Unit;

public final class EditModeChangeHandler implements kotlin.jvm.functions.Function1<Object, Unit> {
    /**
     * Set once by the creator. Only 0 is special; every other number, negative ones included,
     * takes the display-options branch.
     */
    public final int kind;
    public final WorkspaceEditView.EditController owner;

    public EditModeChangeHandler(WorkspaceEditView.EditController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Object value) {
        // kind 0 applies an info badge style, any other kind applies the workspace display options
        switch(this.kind) {
            case 0: {
                InfoBadgeStyle style = (InfoBadgeStyle)value;
                Objects.requireNonNull(this.owner);
                InfoBadgeStyle.setCurrentInfoBadgeStyle(style);
                // Only the style's shape is stored in preferences. The style itself was made
                // current in memory on the line before.
                InfoBadgePrefs.saveShape(this.owner.getEditView().getContext(), style.getShape());
                this.owner.getEditView().badgeStyleAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }
            default: {
                WorkspaceDisplayOptions options = (WorkspaceDisplayOptions)value;
                Context context = this.owner.getEditView().getContext();
                // A null options value throws NullPointerException here, before any preference is
                // written, so none of the seven keys change.
                Objects.requireNonNull(options);
                // Seven flags are written one after another, each boxed and stored under its own
                // key. The workspace flag goes to the lock-workspace key.
                LauncherPrefsKeys.workspaceDisplayOptionStatusbar.setValue(context, Boolean.valueOf(options.getShowStatusBar()));
                LauncherPrefsKeys.workspaceDisplayOptionDock.setValue(context, Boolean.valueOf(options.getShowDock()));
                LauncherPrefsKeys.workspaceDisplayOptionIndicator.setValue(context, Boolean.valueOf(options.getShowIndicator()));
                LauncherPrefsKeys.workspaceDisplayOptionLabel.setValue(context, Boolean.valueOf(options.getShowLabel()));
                LauncherPrefsKeys.workspaceDisplayOptionCycle.setValue(context, Boolean.valueOf(options.getShowCycle()));
                LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.setValue(context, Boolean.valueOf(options.getShowWorkspace()));
                LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.setValue(context, Boolean.valueOf(options.getShowTransparency()));
                // The refresh runs only after all seven writes are done.
                this.owner.getEditView().mainMenuAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }
        }
    }
}
