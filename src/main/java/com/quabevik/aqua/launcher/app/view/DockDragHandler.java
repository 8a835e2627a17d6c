/*
 * Supplies the dock's drop handling. It builds the view shown for a dragged item, offers no
 * separate placeholder, and turns the drag's x position into an insert index among the dock's
 * children.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropPlaceholderManager;

import helpers.ItemHelper;

public class DockDragHandler implements DropPlaceholderManager.PlaceholderProvider {
    public final DockView dock;
    
    public DockDragHandler(final DockView view) {
        super();
        dock = view;
    }
    
    @Override
    public View createDropView(final DragOperation dragOperation) {
        final Object dragObject = dragOperation.dragObject;
        AbsItem absItem;
        if (dragObject instanceof AbsItem) {
            final AbsItem absItem2 = (AbsItem)dragObject;
            final AppSettingsState displayOptions = dock.displayOptions;
            // Dragged AbsItems are prepared by ItemHelper with a flag that is true only when
            // display options exist and name a theme. Any other drag object passes a null item to
            // createItemView.
            absItem = ItemHelper.prepareForDrop(absItem2, displayOptions != null && displayOptions.hasThemeName());
        }
        else {
            absItem = null;
        }
        return dock.createItemView(absItem);
    }
    
    @Override
    public View createPlaceholder(final DragOperation dragOperation) {
        return null;
    }
    
    @Override
    public int getInsertIndex(final DragOperation dragOperation, final int n) {
        final int childCount = dock.getChildCount();
        // Scans for the first child whose left edge is right of targetX. For example, lefts 0, 100
        // and 200 with targetX 150 stop at 2, and with n = 0 the result becomes 1. A targetX past
        // every left edge yields -1.
        int i = 0;
        while (i < childCount) {
            final View child = dock.getChildAt(i);
            if (dragOperation.targetX >= child.getLeft()) {
                ++i;
                continue;
            }
            // Accounts for the dragged item's own slot when it is taken from this dock
            if (n != -1 && i > n || n == -1 && dragOperation.source == dock) {
                i--;
            }
            return i;
        }
        return -1;
    }
}
