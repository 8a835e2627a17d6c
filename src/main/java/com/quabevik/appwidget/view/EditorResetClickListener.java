/*
 * Handles EditorView dialog clicks by kind. Kind 0 adds the selected objects and closes the
 * drawer. Any other kind passes the dialog and button id unchanged to
 * EditorView.onDeleteObjectConfirmed.
 */
package com.quabevik.appwidget.view;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class EditorResetClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final EditorView this$0;

    public EditorResetClickListener(EditorView editorView, int kind) {
        this.kind = kind;
        this.this$0 = editorView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                EditorView this$0 = this.this$0;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The objects are added before the drawer hides, so they are in place once the
                // editor is visible again.
                this$0.addSelectedObjects();
                this$0.hideDrawer();
                return;
            default:
                EditorView.onDeleteObjectConfirmed(this.this$0, dialogInterface, which);
                return;
        }
    }
}
