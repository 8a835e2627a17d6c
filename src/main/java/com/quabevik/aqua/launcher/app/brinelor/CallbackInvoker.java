package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;

/**
 * kind 0 returns the target WizardState's fenrevioEntry. Any other kind treats the target as a
 * WorkspaceEditView and refreshes its main menu adapter. If the target does not match the kind, the cast
 * throws ClassCastException.
 */
public final class CallbackInvoker implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;

    public CallbackInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((WizardState) this.target).fenrevioEntry;
            default:
                ((WorkspaceEditView) this.target).mainMenuAdapter.notifyDataSetChanged();
                return kotlin.Unit.INSTANCE;
        }
    }
}
