/*
 * Handles a tap on a child row of the editor's expandable list by toggling that child's checked
 * state, then rewrites the label that shows how many objects are selected. A disabled child is not
 * toggled; a centered toast is shown instead. After a toggle, search entries are enabled or
 * disabled depending on whether the tapped group is group 6. The exception is when nothing remains
 * selected and the widget data has no search widget, in which case adapter.checkAll is called
 * instead.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public final class EditorChildClickListener implements ExpandableListView.OnChildClickListener {
    public final EditorView editor;

    @Override
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int index, int index2, long clickId) {
        EditorView editorView = this.editor;
        ContextMenuPopup.TextMenuItem saveItem = EditorView.saveItem;
        EditorView.ExpandableItemAdapter adapter = editorView.drawerAdapter;
        Integer selectedCount = null;
        if (adapter != null) {
            if (!adapter.getCheckStates().get(index).getEnabledStates().get(index2)) {
                Toast makeText = Toast.makeText(editorView.getContext(), R.string.cannot_use_search_widget_with_other, Toast.LENGTH_SHORT);
                View view2 = makeText.getView();
                // The toast's own view may be null, and in that case only the toast's position is
                // centered.
                TextView findViewById = view2 == null ? null : (TextView) view2.findViewById(android.R.id.message);
                if (findViewById != null) {
                    findViewById.setGravity(Gravity.CENTER);
                }
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
            } else {
                SparseBooleanArray states = adapter.getCheckStates().get(index).getCheckedStates();
                // Flips the stored checked state; an unset entry reads as false, so the first tap
                // checks it.
                states.put(index2, !states.get(index2));
                if (editorView.getCurrentSelectedItemsAll().isEmpty()) {
                    WidgetData widgetData = editorView.widgetData;
                    // True only when widget data exists and has no search widget.
                    boolean noSearchWidget = (widgetData == null || widgetData.hasSearchWidget()) ? false : true;
                    if (noSearchWidget) {
                        adapter.checkAll();
                    } else {
                        // A tap in group 6 passes true and a tap in any other group passes false,
                        // whatever child was toggled.
                        adapter.setSearchEntriesEnabled(index == 6);
                    }
                } else {
                    adapter.setSearchEntriesEnabled(index == 6);
                }
                adapter.notifyDataSetChanged();
            }
        }
        // The count label is refreshed even when the adapter is null or the tap was rejected.
        View view3 = editorView.selectedObjectView;
        TextView textView = view3 == null ? null : (TextView) view3.findViewById(R.id.total_added_object);
        String string = editorView.getResources().getString(R.string.add_object_select_title);
        if (textView != null) {
            Context context = editorView.getContext();
            Object[] objArr = new Object[2];
            objArr[0] = string;
            EditorView.ExpandableItemAdapter adapter2 = editorView.drawerAdapter;
            if (adapter2 != null) {
                // Count the checked children over all groups
                SparseArray<EditorView.ExpandableItemAdapter.CheckState> groups = adapter2.getCheckStates();
                // Groups are visited by key from 0 up to the item count, and keys with no stored
                // state are skipped.
                int size = adapter2.getItems().size();
                int count = 0;
                for (int group = 0; group < size; group++) {
                    if (groups.get(group) != null) {
                        // Stored entries are read by index 0 up to size - 1, whatever their child
                        // keys, where size is the number of stored entries. For example, entries
                        // at keys 0 and 1 with values true and false add 1.
                        int childCount = groups.get(group).getCheckedStates().size();
                        for (int child = 0; child < childCount; child++) {
                            if (groups.get(group).getCheckedStates().valueAt(child)) {
                                count++;
                            }
                        }
                    }
                }
                selectedCount = count;
            }
            // Stays null when there is no adapter, and that null is what gets formatted into the
            // label text.
            objArr[1] = selectedCount;
            textView.setText(context.getString(R.string.total_text_view, objArr));
        }
        // Returning true marks the click as handled.
        return true;
    }

    public EditorChildClickListener(EditorView editor) {
        this.editor = editor;
    }
}
