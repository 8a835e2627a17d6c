/*
 * Applies a workspace edit choice, as a Kotlin callback returning Unit, with the kind picking the
 * branch and the value's expected type. Kind 0 takes an ItemList of PanelMargins and walks it by
 * index. Item i's inner and outer margins go to the i-th desktop panel's view and to its Panel
 * model, and then the edit view is told the panel changed. Any other kind takes an Integer, builds
 * a page effect from it, passes the effect to the activity callbacks and refreshes the transition
 * adapter.
 */
package app.workspaceedit.listeners;

import app.launcher.pageeffect.PageEffectFactory;
import com.quabevik.aqua.launcher.app.HomeActivityCallbacks;
import app.launcher.pageeffect.PageEffect;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.Objects;

import kotlin.Unit;

public final class GridSizeChangeHandler implements kotlin.jvm.functions.Function1<Object, Unit> {
    public final int kind;
    public final WorkspaceEditView.EditController owner;

    public GridSizeChangeHandler(WorkspaceEditView.EditController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Object value) {
        // kind 0 applies a grid size to each panel, any other kind applies the page effect
        switch(this.kind) {
            case 0: {
                ItemList list = (ItemList)value;
                WorkspaceEditView.EditController owner = this.owner;
                Objects.requireNonNull(owner);
                // The item count bounds the loop, not the panel count. Panel i is looked up fresh
                // on each pass.
                for(int index = 0; index < list.items.size(); ++index) {
                    WorkspaceView workspaceView = owner.getEditView().workspaceView;
                    DesktopPanelView panelView;
                    DesktopView desktopView;
                    // If the workspace view or the desktop view is missing, there is no panel, and
                    // the check below ends the call.
                    if(workspaceView != null && (desktopView = workspaceView.getDesktopView()) != null) {
                        panelView = desktopView.getPanelViewAt(index);
                    }
                    else {
                        panelView = null;
                    }

                    // Stops at the first index that has no panel view or whose tag isn't a Panel.
                    // Earlier items stay applied and later ones are dropped. For example, with
                    // three items and two panels, panels 0 and 1 change and the call returns at
                    // index 2.
                    if(panelView == null || !(panelView.getTag() instanceof Panel)) {
                        return Unit.INSTANCE;
                    }

                    Panel panel = (Panel)panelView.getTag();
                    PanelMargins gridSize = list.items.get(index);
                    // The view and the Panel model get the same inner and outer margins, the view
                    // first.
                    panelView.setGridSize(gridSize.getInMargin(), gridSize.getOutMargin(), null);
                    panel.setGridSize(gridSize.getInMargin(), gridSize.getOutMargin());
                    WorkspaceEditView.onPanelStateChanged(owner.getEditView(), panel);
                }

                return Unit.INSTANCE;
            }
            default: {
                // A value that isn't an Integer throws ClassCastException here.
                Integer effectIndex = (Integer)value;
                Objects.requireNonNull(this.owner);
                PageEffect pageEffect = PageEffectFactory.create(effectIndex);
                ((HomeActivityCallbacks)this.owner.getEditView().transitionEffectCallback).onLayoutChanged(pageEffect);
                this.owner.getEditView().transitionAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }
        }
    }
}
