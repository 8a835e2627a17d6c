/*
 * Callbacks a drag source receives about its drag: aborted, finished, moved over a target, or
 * dropped, each with the source listener and drag info.
 */
package com.quabevik.aqua.launcher.view.drag;

public interface DragEventListener {
    void onDragAborted(DropTargetListener dropTargetListener, Object dragInfo);

    void onDragFinished(DropTargetListener dropTargetListener, DropTarget dropTarget);

    void onDragMoved(DropTargetListener dropTargetListener, DropTarget dropTarget, Object dragInfo);

    void onDropped(DropTargetListener dropTargetListener, DropTarget dropTarget, Object dragInfo);
}
