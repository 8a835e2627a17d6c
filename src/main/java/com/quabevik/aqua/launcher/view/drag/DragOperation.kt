/*
 * Holds one drag's grab offset, source, dragged object, view and flags, plus target coordinates
 * and the moved flag that DragController updates.
 */
package com.quabevik.aqua.launcher.view.drag

class DragOperation(
    @JvmField val grabOffsetX: Int,
    @JvmField val grabOffsetY: Int,
    @JvmField val source: DropTargetListener,
    @JvmField val dragObject: Any?,
    @JvmField val dragView: DragOutlineView,
    @JvmField val flags: Int
) {
    @JvmField var targetX = 0
    @JvmField var targetY = 0
    @JvmField var moved = false
}
