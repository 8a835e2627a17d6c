/*
 * Callbacks a drag source receives when a drag starts, ends, and enters or leaves a drop target.
 */
package com.quabevik.aqua.launcher.view.drag;

public interface DragListener {
	void onDragStart(DropTargetListener source, Object info);

	void onDragEnd(DropTargetListener source, DropTarget dropTarget);

	void onDragEnter(DropTargetListener source, DropTarget dropTarget, Object item);

	void onDragExit(DropTargetListener source, DropTarget dropTarget, Object item);
}
