/*
 * Handles clicks in the widget editor: action id 0 routes to the editor's back handling, and any
 * other id asks the user to confirm deletion of the currently focused object. Deletion itself is
 * left to an EditorResetClickListener attached to the dialog's positive button.
 */
package com.quabevik.appwidget.view;

import android.view.View;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;

public final class EditorObjectClickListener implements View.OnClickListener {
    public final int actionId;
    public final EditorView editor;

    public EditorObjectClickListener(EditorView editorView, int actionId) {
        this.actionId = actionId;
        this.editor = editorView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                EditorView editorView = this.editor;
                ContextMenuPopup.TextMenuItem textMenuItem = EditorView.saveItem;
                editorView.onBackPressed();
                return;
            default:
                EditorView ownerEditor = this.editor;
                ContextMenuPopup.TextMenuItem textMenuItem2 = EditorView.saveItem;
                AbsObjectData absObjectData = null;
                WidgetData widgetData = ownerEditor.widgetData;
                if (widgetData != null) {
                    absObjectData = widgetData.getFocusData();
                }
                // Nothing happens when there is no widget data or no focused object, or when the
                // background is focused, so the background can never be offered for deletion here.
                if (absObjectData != null && !(absObjectData instanceof BackgroundData)) {
                    AlertController2.Builder buttonDialogBuilder = new ButtonDialogBuilder(ownerEditor.configureActivity);
                    // For example, a focused object named "Clock" is inserted into the
                    // delete_object_title format.
                    String title = ownerEditor.getContext().getString(R.string.delete_object_title, absObjectData.getName());
                    buttonDialogBuilder.params.title = title;
                    buttonDialogBuilder.setMessage(R.string.delete_object_notification);
                    // The dialog is built and shown first, then handed to dismissPreviousDialog.
                    // Confirming runs EditorResetClickListener with id 1, while Cancel has no
                    // listener.
                    ownerEditor.dismissPreviousDialog(buttonDialogBuilder.setPositiveButton(R.string.do_delete, new EditorResetClickListener(ownerEditor, 1)).setNegativeButton(R.string.cancel, null).createAndShow());
                    return;
                }
                return;
        }
    }
}
