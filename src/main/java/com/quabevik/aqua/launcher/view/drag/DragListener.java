package com.quabevik.aqua.launcher.view.drag;

/**
 * Callbacks for one drag, from its start to its end.
 */
public interface DragListener {
	void onDragStart(DragSource source, Object info);

	void onDragEnd(DragSource source, DropTarget dropTarget);

	void onDragEnter(DragSource source, DropTarget dropTarget, Object item);

	void onDragExit(DragSource source, DropTarget dropTarget, Object item);
}
