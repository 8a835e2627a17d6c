/*
 * Runs a single drag at a time: it snapshots the touched view, puts a DragOutlineView in the
 * DragLayer, and on each move finds the DropTarget under the finger, reporting enter, over and
 * leave to targets and listeners. DragLayer feeds it touches through recordTouchDown,
 * moveDragView, dropAt and cancelDrag. startDrag expects an ACTION_DOWN to have been recorded,
 * because the first placement and the interceptor check read downX, downY and downEvent. Near the
 * left or right edge, or in zones the VerticalScrollListener reports, Handler runnables fire every
 * 600 ms until the finger leaves or the drag ends. A drop plays an animation, and only its end
 * callback notifies the source and calls endDrag; dropAnimating blocks new drags and cancels until
 * then.
 */
package com.quabevik.aqua.launcher.view.drag

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import com.quabevik.aqua.launcher.app.view.DeleteZone
import com.quabevik.aqua.launcher.view.ViewUtils
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger
import app.quasalio.UltTracker

/**
 * 시작된 Drag 의 좌표와 위치등을 서브시스템에 통보해줌
 *
 * @see [DragOutlineView]
 */
class DragController(val dragLayer: DragLayer) {

    /**
     * Which edge a pending scroll runnable acts on; horizontal code uses LEFT and RIGHT, vertical
     * code TOP and BOTTOM, each in its own field.
     */
    enum class ScrollDirection {
        RIGHT_DIRECTION, LEFT_DIRECTION, TOP_DIRECTION, BOTTOM_DIRECTION
    }

    /**
     * Single listener that defines the vertical scroll zones; while it is null, vertical edge
     * scrolling is skipped and VerticalScrollRunnable stops reposting.
     */
    var verticalScrollListener: VerticalScrollListener? = null

    private var verticalScrollDirection: ScrollDirection? = null
    /**
     * NORMAL_STATE or SCROLLING_STATE; a zone only starts a scroll from NORMAL_STATE, so a scroll
     * that is already scheduled is not scheduled twice.
     */
    private var verticalScrollState = NORMAL_STATE

    private var horizontalScrollDirection: ScrollDirection? = null

    /**
     * Down point in DragLayer coordinates from the last ACTION_DOWN; it anchors the slop test, the
     * grab offset and the drag view while suppressed.
     */
    private var downX = 0
    private var downY = 0
    /**
     * Copy of the last down event, handed to touch interceptors when a drag starts.
     */
    var downEvent: MotionEvent? = null
        private set
    /**
     * Non-null from startDrag until endDrag, and DragLayer treats non-null as an active drag.
     */
    var dragOperation: DragOperation? = null
        private set
    /**
     * Target under the finger; leaveDropTarget notifies it but does not clear it, so the drop
     * animation's end callback can still reach it, and only endDrag resets it.
     */
    private var dropTarget: DropTarget? = null
    private var horizontalScrollState = NORMAL_STATE
    private val displayMetrics = DisplayMetrics()
    private val touchSlop: Int
    /**
     * Insertion-ordered sets, so listeners and interceptors run in registration order and a
     * duplicate add is ignored.
     */
    private val dragListeners: MutableSet<DragEventListener> = LinkedHashSet()
    /**
     * A list because order decides hit testing: moveDragView scans from the last added target back
     * to the first.
     */
    private val dropTargets = ArrayList<DropTarget>()
    private val horizontalScrollListeners: MutableSet<DragStateListener> = LinkedHashSet()
    /**
     * The dragged view's position relative to the layer, filled by createDragBitmap and read by
     * startDrag to build dropAreaRect.
     */
    private val originLocation = intArrayOf(0, 0)
    /**
     * Shared: startDragFromView gets the grab offset through it, then moveDragView reuses it for
     * drop coordinates.
     */
    private val dropLocation = IntArray(2)
    /**
     * Objects reused on every call; their contents only hold meaning inside the call that filled
     * them.
     */
    private val mappedPoint = FloatArray(2)
    private val hitRect = Rect()
    private val dragRect = RectF()
    private val matrix = Matrix()
    /**
     * Handler() binds to the Looper of the thread that builds the controller, so the scroll
     * runnables run on that thread.
     */
    private val handler = Handler()
    /**
     * True only after scroll listeners got a start callback, so the matching end callback is sent
     * at most once per start.
     */
    private var verticalScrolling = false
    private var horizontalScrolling = false
    /**
     * True from dropAt or finishDrop until the drop animation ends; meanwhile startDrag and
     * cancelDrag return early and DragLayer swallows touches.
     */
    var dropAnimating = false
        private set
    private var followTouch = true

    /**
     * Set by the move-to-desktop zone once it takes the drop: the drag view then stays at the down
     * point until endDrag clears it.
     */
    var isSuppressed: Boolean
        get() = !followTouch
        set(value) {
            followTouch = !value
        }
    /**
     * Limits the report in recordTouchDown to the first bad down event per controller.
     */
    private var illegalYReported = false
    private val horizontalScrollRunnable = HorizontalScrollRunnable()
    private val verticalScrollRunnable = VerticalScrollRunnable()
    private val touchInterceptors: MutableSet<View.OnTouchListener> = LinkedHashSet()
    private val context: Context

    init {
        this.context = dragLayer.context
        // Registering here lets DragLayer route touches; until then its lateinit field is
        // uninitialized and it ignores drags.
        dragLayer.dragController = this

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Screen size and density are read once here; they clamp touches and size the 20 dp edge
        // zones.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    fun addDragListener(dragListener: DragEventListener) {
        dragListeners.add(dragListener)
    }

    fun addHorizontalScrollListener(horizontalScrollListener: DragStateListener?) {
        if (horizontalScrollListener == null) return
        horizontalScrollListeners.add(horizontalScrollListener)
    }

    /**
     * [DropTarget] 을 추가함.
     */
    fun addDropTarget(dropTarget: DropTarget?) {
        // Null is ignored and adding the same target twice throws IllegalArgumentException; later
        // additions win hit tests where targets overlap.
        if (dropTarget == null) return
        require(!dropTargets.contains(dropTarget)) { "Already added dropTarget!" }
        dropTargets.add(dropTarget)
    }

    /**
     * Drag 진행 중 Touch Interceptor 를 등록함.
     */
    fun addTouchInterceptor(interceptor: View.OnTouchListener) {
        touchInterceptors.add(interceptor)
    }

    /**
     * 드래그를 취소함.
     */
    fun cancelDrag() {
        // Ignored during the drop animation, whose end callback finishes the drag itself.
        if (dropAnimating)
            return

        if (dragOperation != null) {
            leaveDropTarget()
            // The source learns of the cancel as a drop with no target and a false success flag.
            dragOperation!!.source.notifyDrop(null, dragOperation, false)
        }

        // Removed here regardless of state, because the stop methods only remove callbacks when
        // their state is SCROLLING_STATE.
        handler.removeCallbacks(horizontalScrollRunnable)
        handler.removeCallbacks(verticalScrollRunnable)
        stopHorizontalScroll()
        stopVerticalScroll()
        endDrag()
    }

    /**
     * Sends onDragLeave to the current target and onDragMoved to drag listeners; dropTarget stays
     * set, and callers that switch targets assign the new one afterwards.
     */
    fun leaveDropTarget() {
        val dropTarget = this.dropTarget ?: return
        dropTarget.onDragLeave(dragOperation)
        val dragOperation = this.dragOperation ?: return
        for (dragListener in dragListeners) {
            dragListener.onDragMoved(dragOperation.source, dropTarget, dragOperation.dragObject)
        }
    }

    /**
     * Final cleanup; listeners get onDragFinished with the last target before the fields are
     * cleared, and removing the view also clears DragLayer.dragview so the next startDrag can add
     * one. With no drag it does nothing.
     */
    fun endDrag() {
        val dragOperation = this.dragOperation ?: return
        for (dragListener in dragListeners) {
            dragListener.onDragFinished(dragOperation.source, dropTarget)
        }
        dragLayer.removeView(dragOperation.dragView)
        this.dragOperation = null
        this.dropTarget = null
        // Suppression never carries over into the next drag.
        followTouch = true
    }

    /**
     * onDragEnter reaches listeners only when a scroll was actually started.
     */
    fun stopHorizontalScroll() {
        if (horizontalScrollState == NORMAL_STATE) return
        horizontalScrollState = NORMAL_STATE
        handler.removeCallbacks(horizontalScrollRunnable)
        if (!horizontalScrolling) return
        for (horizontalScrollListener in horizontalScrollListeners) {
            horizontalScrollListener.onDragEnter(dragOperation)
        }
        horizontalScrolling = false
    }

    /**
     * onVerticalScrollEnd is sent only when a scroll was started and a drag is still present.
     */
    private fun stopVerticalScroll() {
        if (verticalScrollState == NORMAL_STATE) return
        verticalScrollState = NORMAL_STATE
        handler.removeCallbacks(verticalScrollRunnable)
        val op = dragOperation
        if (verticalScrolling) {
            if (op != null) verticalScrollListener?.onVerticalScrollEnd(op)
            verticalScrolling = false
        }
    }

    /**
     * Returns a snapshot of child at its on-screen size and fills two arrays in layer coordinates:
     * tempOriginLocation gets the child's top-left and outOffsetXY the down point minus it. For
     * example a layer at window (0, 48), a child at (200, 348) and a down at (230, 320) give
     * origin (200, 300) and offset (30, 20). On a capture failure it returns null but still fills
     * both arrays.
     */
    fun createDragBitmap(child: View, outOffsetXY: IntArray, tempOriginLocation: IntArray): Bitmap? {
        var b: Bitmap? = null
        try {
            b = ViewUtils.captureView(child)
            val m = matrix
            val r = dragRect
            dragLayer.mapViewToLayer(child, m)
            // The child's bounds go through its child-to-layer matrix and are rounded, e.g. a 100
            // x 50 child scaled by 0.9 gives 90 x 45, and the bitmap is rescaled to match.
            r[0f, 0f, child.width.toFloat()] = child.height.toFloat()
            m.mapRect(r)
            val w = (r.width() + 0.5f).toInt()
            val h = (r.height() + 0.5f).toInt()
            if (b.width != w || b.height != h) {
                val scaledBitmap = Bitmap.createScaledBitmap(b, w, h, true)
                // createScaledBitmap may return the source itself, so the source is recycled only
                // when a new bitmap was made.
                if (b != scaledBitmap) {
                    b.recycle()
                    b = scaledBitmap
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            b = null
        }
        dragLayer.getLocationInWindow(tempOriginLocation)
        val originX = tempOriginLocation[0]
        val originY = tempOriginLocation[1]
        child.getLocationInWindow(tempOriginLocation)
        tempOriginLocation[0] -= originX
        tempOriginLocation[1] -= originY
        outOffsetXY[0] = downX - tempOriginLocation[0]
        outOffsetXY[1] = downY - tempOriginLocation[1]
        return b
    }

    /**
     * Drag 되는 만큼 시스템에 반영함.
     */
    fun moveDragView(touchX: Int, touchY: Int) {
        val dragOperation = this.dragOperation ?: return
        val dragView = dragOperation.dragView
        // While suppressed, the view is pinned to the down point and no target tracking or
        // scrolling happens.
        if (!followTouch) {
            val touchMinusGrab = intArrayOf(downX, downY)
            dragView.translationX = (touchMinusGrab[0] - dragView.offsetX).toFloat()
            dragView.translationY = (touchMinusGrab[1] - dragView.offsetY).toFloat()
            return
        }
        run {
            val touchMinusGrab = intArrayOf(touchX, touchY)
            dragView.translationX = (touchMinusGrab[0] - dragView.offsetX).toFloat()
            dragView.translationY = (touchMinusGrab[1] - dragView.offsetY).toFloat()
        }

        // moved flips once, when either axis reaches touchSlop; e.g. slop 24, down (100, 100) and
        // touch (110, 125) give dY 25.
        if (!dragOperation.moved) {
            val dX = Math.abs(downX - touchX)
            val dY = Math.abs(downY - touchY)
            if (dX >= touchSlop || dY >= touchSlop) {
                dragOperation.moved = true
            }
        }

        val displayMetrics = displayMetrics
        // Clamped onto the screen for hit tests and edge zones, e.g. width 1080 turns 1100 into
        // 1079 and -5 into 0.
        val testX = if (touchX < 0) {
            0
        } else if (touchX >= displayMetrics.widthPixels) {
            displayMetrics.widthPixels - 1
        } else {
            touchX
        }

        val testY = if (touchY < 0) {
            0
        } else if (touchY >= displayMetrics.heightPixels) {
            displayMetrics.heightPixels - 1
        } else {
            touchY
        }

        val dropCoords = dropLocation
        val dragOperation1 = dragOperation
        val target = if (dragOperation1 != null) {
            val parentRect = this.hitRect
            val m = matrix
            val mappedPoint = this.mappedPoint
            var dropTarget: DropTarget? = null
            // Scanned from the last added target back to the first, so the most recently added
            // overlapping target takes the drag.
            val iter = dropTargets.listIterator(dropTargets.size)
            while (iter.hasPrevious()) {
                val target = iter.previous()
                if (target.isDragOver(dragOperation1)) {
                    val dropTargetView = target.dropTargetView
                    val targetVisible = dragLayer.mapViewToLayer(dropTargetView, m)
                    // The matrix maps target to layer, so inverting it brings the layer point into
                    // the target's own coordinates.
                    m.invert(m)
                    mappedPoint[0] = testX.toFloat()
                    mappedPoint[1] = testY.toFloat()
                    ViewUtils.mapPoints(m, targetVisible, mappedPoint)
                    var miniTouchX = (mappedPoint[0] + 0.5f).toInt()
                    var miniTouchY = (mappedPoint[1] + 0.5f).toInt()
                    target.dropTargetView.getDrawingRect(parentRect)
                    if (parentRect.contains(miniTouchX, miniTouchY)) {
                        // Drop coordinates are the drag view's top-left, not the finger: the grab
                        // offset is subtracted before mapping, e.g. touch (300, 400) with grab
                        // (30, 20) maps (270, 380).
                        mappedPoint[0] = (testX - dragOperation1.grabOffsetX).toFloat()
                        mappedPoint[1] = (testY - dragOperation1.grabOffsetY).toFloat()
                        ViewUtils.mapPoints(m, targetVisible, mappedPoint)
                        miniTouchX = (mappedPoint[0] + 0.5f).toInt()
                        miniTouchY = (mappedPoint[1] + 0.5f).toInt()
                        dropCoords[0] = miniTouchX
                        dropCoords[1] = miniTouchY
                        dropTarget = target
                        break
                    }
                }
            }
            dropTarget
        } else {
            null
        }

        // When nothing is hit, dropCoords keeps its previous contents, so targetX and targetY keep
        // the last values.
        dragOperation.targetX = dropCoords[0]
        dragOperation.targetY = dropCoords[1]

        // On a target change the old target is left first, then the new one gets onDragEnter2 and
        // listeners get onDropped.
        if (dropTarget !== target) {
            leaveDropTarget()
            dropTarget = target
            if (target != null) {
                target.onDragEnter2(this.dragOperation)
                dragOperation1?.let {
                    dragListeners.forEach { l ->
                        l.onDropped(it.source, target, it.dragObject)
                    }
                }
            }
        }

        // The current target gets onDragOver on every move, including the one that entered it.
        target?.onDragOver(dragOperation)

        // Edge scrolling waits until the touch has passed the slop.
        if (!dragOperation.moved) return

        // Edge zones are 20 dp wide; with density 2.625 on a 1080 px screen the left zone is below
        // 52.5 and the right above 1027.5. Entering a zone from NORMAL_STATE notifies listeners
        // and schedules the runnable after 600 ms, and staying in it adds nothing.
        if (testX.toFloat() < 20 * displayMetrics.density) {
            if (this.horizontalScrollState == NORMAL_STATE) {
                this.horizontalScrollState = SCROLLING_STATE
                horizontalScrollDirection = ScrollDirection.LEFT_DIRECTION

                for (horizontalScrollListener in horizontalScrollListeners) {
                    horizontalScrollListener.onDragOver(dragOperation, dropTarget)
                }

                horizontalScrolling = true
                handler.postDelayed(horizontalScrollRunnable, 600)
            }
        } else if (testX.toFloat() > displayMetrics.widthPixels - 20 * displayMetrics.density) {
            if (this.horizontalScrollState == NORMAL_STATE) {
                horizontalScrollDirection = ScrollDirection.RIGHT_DIRECTION
                horizontalScrollState = SCROLLING_STATE

                for (horizontalScrollListener in horizontalScrollListeners) {
                    horizontalScrollListener.onItemDropped(dragOperation, dropTarget)
                }

                horizontalScrolling = true
                handler.postDelayed(horizontalScrollRunnable, 600)
            }
        } else {
            stopHorizontalScroll()
        }

        // The listener decides the vertical zones; outside both, a running vertical scroll is
        // stopped and its end reported.
        verticalScrollListener?.let {
            if (it.isInTopScrollZone(testY)) {
                if (verticalScrollState == NORMAL_STATE) {
                    verticalScrollState = SCROLLING_STATE
                    verticalScrollDirection = ScrollDirection.TOP_DIRECTION
                    it.onTopScrollStart(dragOperation, dropTarget)
                    verticalScrolling = true
                    handler.postDelayed(verticalScrollRunnable, 600)
                }
            } else if (it.isInBottomScrollZone(testY)) {
                if (verticalScrollState == NORMAL_STATE) {
                    verticalScrollDirection = ScrollDirection.BOTTOM_DIRECTION
                    verticalScrollState = SCROLLING_STATE
                    it.onBottomScrollStart(dragOperation, dropTarget)
                    verticalScrolling = true
                    handler.postDelayed(verticalScrollRunnable, 600)
                }
            } else {
                if (verticalScrollState == SCROLLING_STATE) {
                    verticalScrollState = NORMAL_STATE
                    handler.removeCallbacks(verticalScrollRunnable)
                    if (verticalScrolling) {
                        it.onVerticalScrollEnd(dragOperation)
                        verticalScrolling = false
                    }
                }
            }
        }
    }

    /**
     * 일정 좌표에 대해서 Drop 시퀀스를 수행함.
     */
    fun dropAt(touchX: Int, touchY: Int) {
        moveDragView(touchX, touchY)
        handler.removeCallbacks(horizontalScrollRunnable)
        handler.removeCallbacks(verticalScrollRunnable)
        // Vertical scrolling stops before the drop, horizontal scrolling only after the target is
        // handled.
        stopVerticalScroll()

        var dropped = false
        dropTarget?.run {
            if (canAcceptDrop(dragOperation)) {
                // A deferred drop returns with dragOperation, dropTarget and the drag view still
                // in place and no animation started; finishDrop drops on the current target
                // without the accept and defer checks.
                if (isDropDeferred(dragOperation)) {
                    return
                }
                drop(dragOperation)
                // Tells the source, once the animation ends, whether the target took the drop.
                dropped = true
            }
            leaveDropTarget()
        }

        stopHorizontalScroll()

        val dragView = dragOperation?.dragView
        // From here touches are swallowed and new drags or cancels ignored until onAnimationEnd
        // runs.
        dropAnimating = true
        val animatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            // Only this callback ends the drag: target first, then source, then endDrag.
            override fun onAnimationEnd(animator: Animator?) {
                dropTarget?.onDropEnd()
                dragOperation?.run {
                    source.notifyDrop(dropTarget, this, dropped)
                    endDrag()
                }
                dropAnimating = false
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        }

        // A DeleteZone drop shrinks the view to nothing; other drops move it to its drop area
        // while scaling it to 0.9.
        if (dropTarget is DeleteZone) {
            dragView?.animateScale(animatorListener, 1.0f, 0.0f)?.start()
        } else {
            dragView?.animateToDropArea(animatorListener)
            dragView?.animateScale(null, 1.0f, 0.9f)?.start()
        }
    }

    /**
     * 마지막 Drop 시퀀스를 수행함.
     */
    fun finishDrop() {
        dropTarget?.run {
            drop(dragOperation)
        }
        leaveDropTarget()

        stopHorizontalScroll()

        dragOperation?.run {
            dragView?.run {
                dropAnimating = true
                val animatorListener = object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator?) {
                        dropTarget?.onDropEnd()
                        dragOperation?.run {
                            source.notifyDrop(dropTarget, this, true)
                            endDrag()
                        }
                        dropAnimating = false
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                }

                if (dropTarget is DeleteZone) {
                    animateScale(animatorListener, 1.0f, 0.0f).start()
                } else {
                    animateToDropArea(animatorListener)
                    animateScale(null, 1.0f, 0.9f).start()
                }
            }
        }
    }

    /**
     * Only ACTION_DOWN is recorded, so later events of the gesture leave the down point alone;
     * MotionEvent.obtain copies the event because the framework reuses the original.
     */
    fun recordTouchDown(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downEvent = MotionEvent.obtain(event)
            downX = event.x.toInt()
            downY = event.y.toInt()

            // A down at y 0 or less is reported only once per controller.
            if (downY <= 0 && !illegalYReported) {
                illegalYReported = true
                com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(RuntimeException("Illegal getY value:" + downY + ":getX:" + downX))
            }
        }
    }

    fun removeHorizontalScrollListener(horizontalScrollListener: DragStateListener?) {
        if (horizontalScrollListener == null) return
        horizontalScrollListeners.remove(horizontalScrollListener)
    }

    fun removeDropTarget(dropTarget: DropTarget?) {
        if (dropTarget == null) return
        dropTargets.remove(dropTarget)
    }

    fun removeTouchInterceptor(interceptor: View.OnTouchListener) {
        touchInterceptors.remove(interceptor)
    }

    /**
     * [View] 을 통해 Drag 시작함.
     *
     * @param v    [View]
     * @param source 이 뷰를 가진 [DropTargetListener] - Container
     * @param data   DragObject
     */
    fun startDragFromView(v: View, source: DropTargetListener, data: Any?) {
        originLocation[0] = 0
        originLocation[1] = 0
        val bitmap = createDragBitmap(v, dropLocation, originLocation)
        startDrag(this, bitmap, source, data, dropLocation[0], dropLocation[1], originLocation)
    }

    /**
     * The first interceptor returning true wins and the rest are not asked; event may be null when
     * no down was recorded.
     */
    fun dispatchTouchInterceptors(event: MotionEvent?): Boolean {
        for (interceptor in touchInterceptors) {
            if (interceptor.onTouch(dragLayer, event)) {
                return true
            }
        }
        return false
    }

    /**
     * Fires 600 ms after entering a side zone and reposts every 600 ms until its callbacks are
     * removed; RIGHT sends onDragBegin, LEFT sends onDragEnd.
     */
    private inner class HorizontalScrollRunnable : Runnable {
        override fun run() {
            when (horizontalScrollDirection) {
                ScrollDirection.RIGHT_DIRECTION -> for (horizontalScrollListener in horizontalScrollListeners) {
                    horizontalScrollListener.onDragBegin(dropTarget)
                }
                ScrollDirection.LEFT_DIRECTION -> for (horizontalScrollListener in horizontalScrollListeners) {
                    horizontalScrollListener.onDragEnd(dropTarget)
                }
                else -> {}
            }
            handler.postDelayed(this, 600)
        }
    }

    /**
     * Same 600 ms cadence as the horizontal runnable, but it stops reposting if the vertical
     * listener was cleared.
     */
    private inner class VerticalScrollRunnable : Runnable {
        override fun run() {
            val listener = verticalScrollListener
            if (listener == null) {
                return
            } else {
                if (verticalScrollDirection == ScrollDirection.TOP_DIRECTION) {
                    listener.onTopScrollTick(dropTarget)
                } else if (verticalScrollDirection == ScrollDirection.BOTTOM_DIRECTION) {
                    listener.onBottomScrollTick(dropTarget)
                }
            }
            handler.postDelayed(this, 600)
        }
    }

    companion object {
        /**
         * Scroll states shared by both axes.
         */
        private const val NORMAL_STATE = 1
        private const val SCROLLING_STATE = 2
        private fun startDrag(controller: DragController,
                              createdBitmap: Bitmap?,
                              source: DropTargetListener,
                              dragObject: Any?,
                              dragRegionLeft: Int,
                              dragRegionTop: Int,
                              tempLocation: IntArray?) {
            startDrag(controller, createdBitmap, source, dragObject, dragRegionLeft, dragRegionTop, tempLocation, -1, true)
        }

        /**
         * 외부에서 Drag 를 시작할 수 있는 함수.
         *
         * @param controller      [DragController]
         * @param createdBitmap   Bitmap for drag
         * @param source          [DropTargetListener]
         * @param dragObject      Drag 할 객체
         * @param dragRegionLeft  drag 영역 left
         * @param dragRegionTop   drag 영역 top
         * @param tempLocation    temp 위치
         * @param dragFlags        Drag Flags
         * @param usedForDropArea Drop Target 에 Drag Area 를 사용할 경우 true
         */
        @JvmStatic
        fun startDrag(controller: DragController,
                      createdBitmap: Bitmap?,
                      source: DropTargetListener,
                      dragObject: Any?,
                      dragRegionLeft: Int,
                      dragRegionTop: Int,
                      tempLocation: IntArray?,
                      dragFlags: Int,
                      usedForDropArea: Boolean) {

            // Refused during a drop animation; any earlier drag is ended first, which removes its
            // view so DragLayer.addView does not throw.
            if (controller.dropAnimating)
                return

            controller.endDrag()
            val dragView = DragOutlineView(controller.context, createdBitmap, dragRegionLeft, dragRegionTop)
            if (tempLocation != null) {
                // The drop area is the dragged view's rectangle in the layer, e.g. origin (200,
                // 300) with a 90 x 45 bitmap gives (200, 300, 290, 345); without a passed bitmap
                // the drag view's own is used.
                val bitmap = createdBitmap ?: dragView.bitmap
                if (bitmap != null && usedForDropArea) {
                    dragView.dropAreaRect = Rect(tempLocation[0],
                        tempLocation[1],
                        tempLocation[0] + bitmap.width,
                        tempLocation[1] + bitmap.height)
                }
            }

            controller.dragLayer.addView(dragView)

            dragView.animateScale(null, 1.0f, 1.1f).start()

            controller.dragOperation = DragOperation(dragRegionLeft, dragRegionTop, source, dragObject, dragView, dragFlags)

            for (dragListener in controller.dragListeners) {
                dragListener.onDragAborted(source, dragObject)
            }

            // Interceptors see the stored down event; if one claims it the drag is cancelled at
            // once, otherwise the view is placed at the down point and the start is logged with
            // the source class name.
            if (controller.dispatchTouchInterceptors(controller.downEvent)) {
                controller.cancelDrag()
            } else {
                controller.moveDragView(controller.downX, controller.downY)
                UltTracker.logEventKey(controller.context, UltConst.PageType.HOMESCREEN, UltConst.EventName.DRAG_START, UltConst.Key.FROM, source::class.java.name)
            }
        }
    }
}
