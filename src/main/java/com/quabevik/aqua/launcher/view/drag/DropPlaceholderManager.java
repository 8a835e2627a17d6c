/*
 * Keeps an insertion placeholder and the dragged child in step with a drag over a container
 * ViewGroup. hideDraggedView starts the drag and takes the child out, remembering its index.
 * showPlaceholder then moves a placeholder to whatever index the provider picks and records it in
 * insertIndex, and addDropView puts the dropped view at that index. addDropView reuses the dragged
 * child when the drag began from this manager's own listener. restoreDraggedView makes the child
 * visible again and re-inserts it if there was no drop, and showPlaceholder does nothing until
 * active is set.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class DropPlaceholderManager {
    public boolean active;
    public final ViewGroup container;
    public final DropTargetListener listener;
    public final DropTarget dragObject;
    public final PlaceholderProvider provider;
    public View placeholderView;
    /**
     * Index of the last placeholder insert, where -1 means append in addView.
     */
    public int insertIndex = -1;
    public View dropView;
    public View draggedView;
    public int draggedIndex;

    public DropPlaceholderManager(ViewGroup container, DropTargetListener listener, DropTarget dragObject, PlaceholderProvider provider) {
        this.container = container;
        this.listener = listener;
        this.dragObject = dragObject;
        this.provider = provider;
    }

    public void removePlaceholder() {
        // The reference is cleared only when the placeholder is actually a child, and is otherwise
        // kept for reuse.
        if(placeholderView != null && container.indexOfChild(placeholderView) != -1) {
            container.removeView(placeholderView);
            placeholderView = null;
        }
    }

    public void showPlaceholder(DragOperation op) {
        if(!active)
            return;

        Context context = container.getContext();
        int index;
        if(placeholderView != null) {
            int oldIndex = container.indexOfChild(placeholderView);
            index = provider.getInsertIndex(op, oldIndex);
            if(oldIndex != -1) {
                // Skips re-adding when the position would not change, including an append (-1)
                // when the placeholder is already last.
                if(index == oldIndex || (index == -1 && oldIndex == container.getChildCount() - 1))
                    return;
                container.removeView(placeholderView);
            }
        } else {
            index = provider.getInsertIndex(op, -1);
            placeholderView = provider.createPlaceholder(op);
            if(placeholderView == null) {
                // The fallback placeholder is an invisible view that only takes up space in the
                // layout.
                placeholderView = new View(context);
                placeholderView.setBackgroundColor(Color.BLACK);
                placeholderView.setVisibility(View.INVISIBLE);
            }
        }

        container.addView(placeholderView,index);
        container.requestLayout();
        insertIndex = index;
    }

    public View addDropView(DragOperation op) {
        // A drop from the same listener reuses the child removed by hideDraggedView instead of
        // creating a new view.
        if(op.source == listener)
            dropView = this.draggedView;
        else {
            dropView = provider.createDropView(op);
            dropView.setVisibility(View.INVISIBLE);
        }
        container.addView(dropView, insertIndex);
        return dropView;
    }

    public void restoreDraggedView(boolean dropped) {
        draggedView.setVisibility(View.VISIBLE);
        // After a drop the view may already be back through addDropView, so it is re-added at its
        // old index only when there was no drop and it is absent. This must follow
        // hideDraggedView, because draggedView is null afterwards.
        if(!dropped && container.indexOfChild(draggedView)<0)
        container.addView(draggedView, draggedIndex);
        draggedView = null;
    }

    public void hideDraggedView(DragController dragController, View v, Object info) {
        draggedView = v;
        // The index is read before removal so restoreDraggedView can put the child back in the
        // same place.
        draggedIndex = container.indexOfChild(draggedView);
        // startDragFromView runs while v is still visible and attached, and v is hidden and
        // removed only afterwards.
        dragController.startDragFromView(v, listener, info);
        draggedView.setVisibility(View.INVISIBLE);
        container.removeView(draggedView);
    }

    public static interface PlaceholderProvider {
        /**
         * Receives the placeholder's current index, or -1 when there is none, and the result goes
         * straight to addView, where -1 appends. createPlaceholder may return null.
         */
        int getInsertIndex(DragOperation dragOperation, int index);
        View createPlaceholder(DragOperation op);
        View createDropView(DragOperation op);
    }
}
