package com.quabevik.aqua.launcher.view.drag

class DragOperation(
    val grabOffsetX: Int,
    val grabOffsetY: Int,
    val source: DropTargetListener,
    val dragObject: Any?,
    val dragView: DragOutlineView,
    val flags: Int
) {
    /**
     * The last drop coordinates inside the current target's view, updated on each hit.
     */
    var targetX = 0
    var targetY = 0
    var moved = false
}
