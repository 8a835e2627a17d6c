package com.quabevik.aqua.launcher.view.drag

import android.view.View

/**
 * Drag View 를 Drop 할 수 있는 View Interface
 *
 *
 * 자기가 가진 View 에 DragView 가 Drop 되어야 할 때 콜백을 통해서 통지됨.
 */
interface DropTarget {
    fun isDragOver(dragOperation: DragOperation?): Boolean
    val dropTargetView: View
    fun onDragLeave(dragOperation: DragOperation?)
    fun onDragEnter2(dragOperation: DragOperation?)
    fun onDragOver(dragOperation: DragOperation?)
    fun canAcceptDrop(dragOperation: DragOperation?): Boolean
    fun drop(dragOperation: DragOperation?)
    fun onDropEnd()
    /**
     * When true at drop time, dropAt returns without dropping or animating. finishDrop completes
     * the drop later.
     */
    fun isDropDeferred(dragOperation: DragOperation?): Boolean
}
