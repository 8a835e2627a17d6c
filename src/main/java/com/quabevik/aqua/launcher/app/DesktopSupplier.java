/*
 * Supplies a value on demand as a Kotlin Function0, with mode deciding how the single target is
 * cast. Mode 0 treats it as a panel selection controller and returns Unit, and any other mode
 * treats it as a workspace view and returns its context.
 */
package com.quabevik.aqua.launcher.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.quabevik.aqua.launcher.app.view.WorkspaceView;

public final class DesktopSupplier implements Function0 {
    public final int mode;
    public final Object target;

    public DesktopSupplier(Object t, int mode) {
        this.mode = mode;
        this.target = t;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                PanelSelectionController panelSelectionController = (PanelSelectionController) this.target;
                panelSelectionController.updateAddButtonState();
                // The follow-up runs later from the desktop view's message queue, after the
                // add-button state has already been updated.
                panelSelectionController.workspace.getDesktopView().post(new androidx.room.p_2(panelSelectionController, 4));
                return Unit.INSTANCE;
            default:
                return ((WorkspaceView) this.target).getContext();
        }
    }
}
