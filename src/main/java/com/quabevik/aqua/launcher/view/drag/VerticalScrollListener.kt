/*
 * Contract DragController uses for vertical edge scrolling: zone tests on a clamped y, a start
 * when a zone is entered, a tick every 600 ms, and an end.
 */
package com.quabevik.aqua.launcher.view.drag

interface VerticalScrollListener {

    fun isInTopScrollZone(testY: Int): Boolean

    fun onTopScrollStart(dragOperation: DragOperation?, dropTarget: DropTarget?)

    fun onTopScrollTick(dropTarget: DropTarget?)

    fun isInBottomScrollZone(testY: Int): Boolean

    fun onBottomScrollStart(dragOperation: DragOperation?, dropTarget: DropTarget?)

    fun onBottomScrollTick(dropTarget: DropTarget?)

    fun onVerticalScrollEnd(dragOperation: DragOperation?)

}
