/*
 * Handles clicks for the widget editor, choosing one of three behaviors by the action type fixed
 * at construction and always acting on the shared EditorView. Type 0 builds a rename dialog: its
 * text field is capped at 30 characters and seeded with the widget's current name, and the OK
 * button hands the field to a DialogClickHandler. Type 1 opens the editor's action popup as a
 * dropdown under the clicked view. Any other type closes the drawer, but only while objects are
 * being added and the drawer background is visible.
 */
package com.quabevik.appwidget.view;

import android.app.Activity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.ClearableEditText;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;

public final class EditorClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: 0 is the rename dialog, 1 is the action popup, and any other
     * value is the drawer check.
     */
    public final int actionType;
    public final EditorView editorView;

    public EditorClickListener(EditorView editorView, int actionType) {
        this.actionType = actionType;
        this.editorView = editorView;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionType) {
            case 0: {
                // shows the dialog for changing the widget name
                Activity activity = editorView.configureActivity;
                // Nothing is shown when the editor has no configure activity, because the inflater
                // and the dialog builder both come from it.
                if (activity != null) {
                    LayoutInflater layoutInflater = activity.getLayoutInflater();
                    if (layoutInflater != null) {
                        View dialogView = layoutInflater.inflate(R.layout.save_as_dialog, editorView, false);
                        ClearableEditText clearableEditText = (ClearableEditText) dialogView.findViewById(R.id.textEdit);
                        EditText filterEditText = clearableEditText.getEditTextView();
                        if (filterEditText != null) {
                            // The length filter limits typing to 30 characters; the seeded name
                            // below is cut to the same limit.
                            filterEditText.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(30)});
                        }
                        EditText nameEditText = clearableEditText.getEditTextView();
                        if (nameEditText != null) {
                            WidgetData widgetData = editorView.widgetData;
                            String name = null;
                            if (widgetData != null) {
                                name = widgetData.getName();
                                // A 42-character name is shown as its first 30 characters; a null
                                // widgetData or null name leaves the field with null text.
                                if (name != null && name.length() > 30) {
                                    name = name.substring(0, 30);
                                }
                            }
                            nameEditText.setText(name);
                        }
                        EditText selectionEditText = clearableEditText.getEditTextView();
                        if (selectionEditText != null) {
                            EditText lengthEditText = clearableEditText.getEditTextView();
                            // Puts the caret after the seeded text, for example at position 30 for
                            // a truncated name; it falls back to 0 if the edit text is missing.
                            selectionEditText.setSelection(lengthEditText != null ? lengthEditText.length() : 0);
                        }
                        AlertController2.Builder builder = new ButtonDialogBuilder(editorView.configureActivity);
                        builder.setTitle2(R.string.change_widget_name);
                        builder.params.customView = dialogView;
                        // OK passes both the edit field and the editor to DialogClickHandler;
                        // Cancel has no handler and only closes the dialog.
                        builder.setPositiveButton(R.string.ok, new DialogClickHandler(clearableEditText, editorView));
                        builder.setNegativeButton(R.string.cancel, null);
                        AlertController2 renameDialog = builder.create();
                        renameDialog.show();
                        editorView.dismissPreviousDialog(renameDialog);
                        // Posted after show(), so ActionRunnable runs 300 ms after the dialog is
                        // up.
                        editorView.handler.postDelayed(new ActionRunnable(editorView, clearableEditText, 1), 300L);
                    }
                }
                return;
            }
            case 1: {
                // shows the popup below the clicked view when it is not showing yet
                PopupWindow popupWindow = editorView.actionPopup;
                // The popup is only opened when it exists and is not already showing, so a
                // repeated click does not reopen it.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    PopupWindow dropDownWindow = editorView.actionPopup;
                    if (dropDownWindow != null) {
                        dropDownWindow.showAsDropDown(v);
                    }
                    PopupWindow updateWindow = editorView.actionPopup;
                    if (updateWindow != null) {
                        updateWindow.update();
                    }
                    editorView.dismissPopup(editorView.actionPopup);
                }
                return;
            }
            default: {
                // Hides the drawer only while objects are being added and its background view is
                // visible; in every other case the click is ignored.
                if (editorView.addingObjects) {
                    View overlayView = editorView.drawerBackground;
                    if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                        editorView.hideDrawer();
                    }
                }
                return;
            }
        }
    }
}
