/*
 * Removes an expanded group's position from the editor's selectedIndices, undoing what the
 * collapse listener adds, so the collection follows which groups are collapsed.
 */
package com.quabevik.appwidget.view;

import android.widget.ExpandableListView;

public final class EditorGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final EditorView editor;

    @Override
    public final void onGroupExpand(int n) {
        EditorView editorView = this.editor;
        ContextMenuPopup.TextMenuItem saveItem = EditorView.saveItem;
        editorView.selectedIndices.remove(n);
    }

    public EditorGroupExpandListener(EditorView editor) {
        this.editor = editor;
    }
}
