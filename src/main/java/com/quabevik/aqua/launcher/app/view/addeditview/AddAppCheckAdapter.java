package com.quabevik.aqua.launcher.app.view.addeditview;

import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base that keeps the checked items, in the order they were checked.
 */
public abstract class AddAppCheckAdapter<T> extends BaseAdapter {

    private final List<T> checkedItems = new ArrayList<T>();

    public List<T> getCheckedItems() {
        return checkedItems;
    }

    public boolean isChecked(T item) {
        return checkedItems.contains(item);
    }

    /** Inserts the items as checked at the given index of the checked list. */
    public void addCheckedAllItem(int index, List<T> items) {
        checkedItems.removeAll(items);
        checkedItems.addAll(Math.min(index, checkedItems.size()), items);
    }

    public void clearCheckItem() {
        checkedItems.clear();
    }

    /** Toggles the box and the item's checked state. A re-checked item moves to the end. */
    public void onItemCheck(CheckBox checkBox, T item) {
        checkBox.setChecked(!checkBox.isChecked());
        checkedItems.remove(item);
        if (checkBox.isChecked())
            checkedItems.add(item);
    }
}
