/*
 * Handles editor panel clicks: action id 0 slides the object drawer into view and prepares its
 * groups, and any other id adds the selected objects to the editor and then hides the drawer. Both
 * paths act on the editor's drawer fields, which may be null before setup.
 */
package com.quabevik.appwidget.view;

import android.view.View;
import android.widget.ExpandableListView;

public final class EditorPanelClickListener implements View.OnClickListener {
    public final int actionId;
    public final EditorView editor;

    public EditorPanelClickListener(EditorView editorView, int actionId) {
        this.actionId = actionId;
        this.editor = editorView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                EditorView editorView = this.editor;
                ContextMenuPopup.TextMenuItem textMenuItem = EditorView.saveItem;
                EditorView.ExpandableItemAdapter expandableItemAdapter = editorView.drawerAdapter;
                // The click does nothing unless both the adapter and the drawer layout exist.
                if (expandableItemAdapter != null) {
                    View drawerView = editorView.drawerLayout;
                    if (drawerView != null) {
                        // The loop runs only when the selection is empty, and it expands every
                        // group the adapter reports.
                        if (editorView.selectedIndices.size() <= 0) {
                            int groupCount = expandableItemAdapter.getGroupCount();
                            for (int i = 0; i < groupCount; i++) {
                                ExpandableListView expandableListView = editorView.drawerListView;
                                if (expandableListView != null) {
                                    expandableListView.expandGroup(i);
                                }
                            }
                        }
                        ExpandableListView expandableListView2 = editorView.drawerListView;
                        if (expandableListView2 != null) {
                            // Group 7 is collapsed after the expand loop, so it ends up closed
                            // whether or not the loop ran.
                            expandableListView2.collapseGroup(7);
                        }
                        // The drawer animates to translationX 0, and the listener receives both
                        // the drawer and the editor.
                        drawerView.animate().translationX(0.0f).setListener(new EditorViewAnimationListener(drawerView, editorView));
                        ExpandableListView expandableListView3 = editorView.drawerListView;
                        if (expandableListView3 != null) {
                            // Group 0 is expanded last, after the slide has started.
                            expandableListView3.expandGroup(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                EditorView panelEditor = this.editor;
                ContextMenuPopup.TextMenuItem textMenuItem2 = EditorView.saveItem;
                // Selected objects are added before the drawer is hidden.
                panelEditor.addSelectedObjects();
                panelEditor.hideDrawer();
                return;
        }
    }
}
