package app.workspaceedit.listeners;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;

/**
 * Kind 0 (the sub menu's back area) pops the menu with animation. Any other kind (the new-feature
 * balloon's close button) hides the balloon.
 */
public final class EditViewClickListener implements View.OnClickListener {
    public final int kind;
    public final WorkspaceEditView workspace;

    public EditViewClickListener(WorkspaceEditView workspace, int kind) {
        this.kind = kind;
        this.workspace = workspace;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0: {
                this.workspace.popMenu(true);
                return;
            }
            default: {
                this.workspace.hideNewFeatureBalloon();
                return;
            }
        }
    }
}
