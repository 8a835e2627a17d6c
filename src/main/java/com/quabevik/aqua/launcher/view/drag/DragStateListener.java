/*
 * Drag life-cycle callbacks: begin and end per drop target, plus enter, over and drop events with
 * the current drag operation.
 */
package com.quabevik.aqua.launcher.view.drag;

public interface DragStateListener {
    void onDragBegin(DropTarget dropTarget);

    void onDragEnd(DropTarget dropTarget);

    void onDragEnter(DragOperation dragOperation);

    void onDragOver(DragOperation dragOperation, DropTarget dropTarget);

    void onItemDropped(DragOperation dragOperation, DropTarget dropTarget);
}
