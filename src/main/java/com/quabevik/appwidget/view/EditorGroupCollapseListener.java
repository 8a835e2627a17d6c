/*
 * Records a collapsed group by adding its position to the editor's selectedIndices, which the
 * matching expand listener removes again, so the collection follows which groups are collapsed.
 */
package com.quabevik.appwidget.view;

import android.widget.ExpandableListView;

public final class EditorGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final EditorView editor;

    @Override
    public final void onGroupCollapse(int n) {
        EditorView editorView = this.editor;
        ContextMenuPopup.TextMenuItem saveItem = EditorView.saveItem;
        editorView.selectedIndices.add(n);
    }

    public EditorGroupCollapseListener(EditorView editor) {
        this.editor = editor;
    }
}
