/*
 * Told the outcome of a drop on a target, with a success flag.
 */
package com.quabevik.aqua.launcher.view.drag;

public interface DropTargetListener {
    void notifyDrop(DropTarget dropTarget, DragOperation dragOperation, boolean success);
}
