/*
 * Applies a workspace edit choice, as a Kotlin callback returning Unit, with the kind picking the
 * branch and the value's type. Kind 0 takes an Integer inner margin for the currently selected
 * panel. Any other kind takes a TouchEffectType, stores it in preferences and refreshes the touch
 * effect list.
 */
package app.workspaceedit.listeners;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.Objects;

import kotlin.Unit;

public final class MarginOrTouchEffectHandler implements kotlin.jvm.functions.Function1<Object, Unit> {
    public final int kind;
    public final WorkspaceEditView.EditController owner;

    public MarginOrTouchEffectHandler(WorkspaceEditView.EditController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Object value) {
        // kind 0 applies the inner margin of the selected panel, any other kind applies the touch effect
        switch(this.kind) {
            case 0: {
                Unit result;
                Integer margin = (Integer)value;
                // With no current panel view, nothing is saved and the margin list isn't
                // refreshed.
                DesktopPanelView panelView = this.owner.getEditView().getCurrentPanelView();
                if(panelView == null) {
                    result = Unit.INSTANCE;
                }
                else {
                    Panel panel = (Panel)panelView.getTag();
                    // The save and re-layout happen only when the margin actually changes;
                    // choosing the current value just refreshes the list. For example, with an
                    // inMargin of 8, a value of 8 skips the save.
                    if(panel.getInMargin() != margin.intValue()) {
                        panel.setInMargin(margin);
                        WorkspaceEditView editView = this.owner.getEditView();
                        Objects.requireNonNull(editView);
                        // Only the inMargin field is named for the save.
                        LauncherApplication.getInstance().getItemDao().save(panel, new String[]{"inMargin"});
                        panelView.applyPanelMargins();
                    }

                    this.owner.getEditView().inMarginAdapter.notifyDataSetChanged();
                    result = Unit.INSTANCE;
                }

                return result;
            }
            default: {
                TouchEffectType type = (TouchEffectType)value;
                WorkspaceEditView.EditController owner = this.owner;
                Objects.requireNonNull(owner);
                // Stored by the enum constant's name, so renaming a TouchEffectType constant
                // changes the stored string.
                LauncherPrefsKeys.touchEffectType.setValue(owner.getEditView().getContext(), type.name());
                owner.getEditView().touchEffectAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }
        }
    }
}
